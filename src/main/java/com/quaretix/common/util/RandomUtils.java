/*
 * Picks a random index from weighted groups, using one shared Random.
 */
package com.quaretix.common.util;

import java.util.Random;

public class RandomUtils {
    private static final Random random = new Random();

    /**
     * The indices 0..sum(groupSizes)-1 form consecutive groups of groupSizes[i] entries. A group
     * is drawn with probability groupWeights[i] / sum(groupWeights), then an index inside it
     * uniformly; a group of weight 0 is never drawn.
     */
    public static int randomIndex(int[] groupWeights, int[] groupSizes) {
        int totalWeight = 0;
        for (int weight : groupWeights) {
            totalWeight += weight;
        }
        // nextInt needs a positive bound, so the weights must sum to more than 0 and each drawn
        // group must have a size above 0. For example, with weights {3,1} and sizes {10,5}, draws
        // 0 to 2 give an index in 0..9, and draw 3 gives one in 10..14.
        int draw = random.nextInt(totalWeight);
        int offset = 0;
        for (int group = 0; group < groupWeights.length; group++) {
            if (draw < groupWeights[group]) {
                return offset + random.nextInt(groupSizes[group]);
            }
            draw -= groupWeights[group];
            offset += groupSizes[group];
        }
        return offset - 1;
    }
}
