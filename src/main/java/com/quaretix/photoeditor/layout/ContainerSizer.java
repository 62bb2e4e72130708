/*
 * Prepares the inner layout group of a collage and derives the border values that every cell uses.
 * layout reads the container size from its params and finds or creates a RelativeLayout tagged
 * "lgt". applyLayout finds the thinnest mask shape and caps the shared StrokeState borders to fit
 * it. It also stores per-axis cell insets for ViewPlacer and shrinks the group by the outer
 * border.
 */
package com.quaretix.photoeditor.layout;

import android.graphics.PointF;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.pipeline.layer.HandlerTransform;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.MaskShape;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.model.StrokeState;

import java.util.List;

public class ContainerSizer extends HandlerTransform {

    private int containerWidth;
    private int containerHeight;


    public ContainerSizer(Handler handler) {
        super(handler);
    }

    @Override
    public Object apply(Object o) {
        return layout((Optional) o);
    }

    public Optional<ViewGroup> layout(Optional<ViewGroup> optView) {
        if (!optView.isPresent()) return Optional.ofNullable(null);

        ViewGroup container = optView.get();
        // Params are read instead of measured sizes, so the container must already carry pixel
        // sizes in its params.
        containerWidth = container.getLayoutParams().width;
        containerHeight = container.getLayoutParams().height;
        // the inner layout group is found by its tag and created on first use
        RelativeLayout layoutGroup = (RelativeLayout) container.findViewWithTag("lgt");
        if (layoutGroup == null) {
            layoutGroup = new RelativeLayout(container.getContext());
            layoutGroup.setTag("lgt");
            container.addView(layoutGroup);
        }
        List<ProjectState> filters = EditorManager.getInstance().getPhotos();
        StrokeState sss = EditorManager.getInstance().getStrokeState();
        // ratio is the container's width over its height; for example, 600x900 gives 0.667, which
        // selects the portrait branches below.
        applyLayout(containerWidth, containerHeight, layoutGroup, filters, container.getLayoutParams().width * 1.0f / container.getLayoutParams().height, sss);
        return optView;
    }

    private void applyLayout(int layoutWidth, int layoutHeight, ViewGroup layoutGroup, List<ProjectState> filters, float ratio, StrokeState sss) {
        // shortest edge longer than 3 over all shapes, at most 100
        float minWaist = 100.0f;
        for (ProjectState ps : filters) {
            MaskShape shape = ps.layerState;
            if (shape == null) continue;
            List<PointF> localPoints = shape.localPoints;
            float width;
            float height;
            // This is the shortest edge of the shape. It starts at 100, so a shape with no edge
            // longer than 3 leaves minWaist unchanged.
            float minSize = 100.0f;
            boolean closed = false;
            // i advances inside the body, so each pass compares point i with point i+1: (0,1),
            // (1,2) and so on up to the last pair.
            for (int i = 0; i < localPoints.size() - 1; ) {
                PointF p1 = localPoints.get(i);
                i++;
                PointF p2 = localPoints.get(i);
                width = Math.abs(p2.x - p1.x);
                height = Math.abs(p2.y - p1.y);
                // An edge counts by the larger of its x and y extents. For
                // (0,0),(50,0),(50,100),(0,100) the sizes are 50, 100 and 50, plus 100 for the
                // closing edge, so minSize is 50. closed stays false because no edge has both
                // extents nonzero.
                float size = width > height ? width : height;
                if (width != 0 && height != 0) {
                    closed = true;
                }
                if (size > 3.0f && minSize > size) {
                    minSize = size;
                }
            }
            // The edge from the last point back to the first is checked as well. An empty point
            // list throws at get(0).
            PointF p1 = localPoints.get(0);
            PointF p2 = localPoints.get(localPoints.size() - 1);
            width = Math.abs(p2.x - p1.x);
            height = Math.abs(p2.y - p1.y);
            float size = width > height ? width : height;
            if (width != 0 && height != 0) {
                closed = true;
            }
            if (size > 3.0f && minSize > size) {
                minSize = size;
            }
            // In ViewPlacer, closed decides whether the anchor is the average of the vertices and
            // whether the clip is a polygon or a rectangle.
            shape.closed = closed;
            if (minWaist > minSize) {
                minWaist = minSize;
            }
        }

        // A negative inner border becomes 0 before the cap, while the outer border is only capped
        // from above.
        if (sss.innerBorder < 0) {
            sss.innerBorder = 0;
        }
        // borderLimit holds minWaist minus 1, and innerBorder and outerBorder are capped at half of
        // it. For example, minWaist 20 gives 19, capping both at 9.5.
        sss.borderLimit = minWaist - 1 - 0;
        if (sss.innerBorder > sss.borderLimit / 2.0f) {
            sss.innerBorder = sss.borderLimit / 2.0f;
        }
        if (sss.outerBorder > sss.borderLimit / 2.0f) {
            sss.outerBorder = sss.borderLimit / 2.0f;
        }

        float innerBorder = sss.innerBorder;
        float outerBorder = sss.outerBorder;
        float baseSize;
        float gapY;
        float gapX;

        // Insets are percents of each axis, scaled so that both come to the same pixel width. The
        // short side takes innerBorder unchanged, and the long side takes innerBorder times short
        // over long.
        if (ratio < 1) {
            baseSize = layoutWidth;
            gapY = baseSize / layoutHeight * innerBorder;
            gapX = innerBorder;
        } else if (ratio > 1) {
            baseSize = layoutHeight;
            gapY = innerBorder;
            gapX = baseSize / layoutWidth * innerBorder;
        } else if (ratio == 1) {
            baseSize = layoutWidth;
            gapY = innerBorder;
            gapX = innerBorder;
        } else {
            baseSize = 0;
            gapY = 0;
            gapX = 0;
        }
        // cellInsetX becomes the x offset and cellInsetY the y offset in ViewPlacer, each as a
        // percent of its axis. For 600x900 with innerBorder 2 they are 2 and 1.33, each 12 px of the
        // container's sides.
        sss.cellInsetX = gapX;
        sss.cellInsetY = gapY;

        float scaledWidth;
        float scaledHeight;
        if (ratio < 1) {
            scaledHeight = baseSize * 0;
            scaledWidth = scaledHeight * ratio;
        } else if (ratio > 1) {
            scaledWidth = baseSize * 0;
            scaledHeight = scaledWidth / ratio;
        } else {
            scaledWidth = baseSize * 0;
            scaledHeight = scaledWidth;
        }

        // The cast requires RelativeLayout params on the group, so a group created above needs a
        // container that hands out that type.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutGroup.getLayoutParams();
        // The scaled terms are zero, so both margins equal round(inset). Width 600 portrait with
        // outerBorder 5 gives 30 px, and the group shrinks by 60 px on each axis.
        float inset = baseSize * (outerBorder / 100.f + 0);
        int shadowLeft = Math.round(scaledWidth + inset);
        int shadowTop = Math.round(inset + scaledHeight);
        int groupWidth = layoutWidth - shadowLeft * 2;
        int groupHeight = layoutHeight - shadowTop * 2;
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(groupWidth, groupHeight);
        } else {
            lp.width = groupWidth;
            lp.height = groupHeight;
        }

        // Only the left and top margins are set, and since the shrink is the same on both sides,
        // this centers the group.
        lp.setMargins(shadowLeft, shadowTop, 0, 0);
        layoutGroup.setLayoutParams(lp);

    }
}
