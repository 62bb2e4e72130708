/*
 * Loads a preset collage layout for the current number of layers from the app assets and gives
 * each layer a new MaskShape from it. The asset path depends only on the layer count taken at
 * construction, and entry i of the JSON "cls" array configures layers.get(i). An absent view, zero
 * layers, or an asset that is missing or empty ends the chain empty. Malformed JSON throws
 * JSONException out of apply.
 */
package com.quaretix.photoeditor.layout;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.view.ViewGroup;

import io.reactivex.Scheduler;

import com.quaretix.common.app.AppContext;
import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.pipeline.layer.HandlerTransform;
import com.quaretix.photoeditor.model.MaskShape;
import com.quaretix.photoeditor.model.ProjectState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutJsonLoader extends HandlerTransform {

    private List<ProjectState> layers;
    /**
     * This count is captured once, so later size changes don't change which asset opens, though
     * layers.get reads the live list.
     */
    private int layerCount;


    public LayoutJsonLoader(Handler handler, List<ProjectState> layers) {
        super(handler);
        this.layers = layers;
        this.layerCount = layers.size();
    }

    @Override
    public Object apply(Object o) throws JSONException {
        return loadLayout((Optional) o);
    }

    @Override
    public Scheduler getScheduler() {
        return io.reactivex.schedulers.Schedulers.computation();
    }

    public Optional<ViewGroup> loadLayout(Optional<ViewGroup> optViewGroup) throws JSONException {
        if (!optViewGroup.isPresent()) return Optional.ofNullable(null);

        if (layerCount == 0) return Optional.ofNullable(null);

        Context context = AppContext.getContext();
        String layoutJson = readLayoutJson(context, layerCount);
        if (layoutJson == null || layoutJson.isEmpty()) {
            return Optional.ofNullable(null);
        }
        JSONObject oo = new JSONObject(layoutJson);
        JSONArray ja = oo.getJSONArray("cls");
        // Entries match layers by position. More entries than layers throws
        // IndexOutOfBoundsException, and fewer leave the remaining layers' shapes as they were.
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            ProjectState ps = layers.get(i);
            ps.layerState = new MaskShape();
            // Values are stored in percent and divided by 100, so "x": 25 gives 0.25. A missing
            // key makes optDouble return NaN, while a missing "rt" gives 0.
            ps.layerState.x = (float) jo.optDouble("x") / 100;
            ps.layerState.y = (float) jo.optDouble("y") / 100;
            ps.layerState.scale = (float) jo.optDouble("me") / 100;
            ps.layerState.rotate = jo.optInt("rt");
        }

        return optViewGroup;
    }


    /**
     * Joins the asset's lines without their line breaks, which JSON treats as whitespace, using
     * the platform default charset. Returns null when the asset can't be opened or read.
     */
    private String readLayoutJson(Context context, int count) {
        StringBuilder sb = new StringBuilder();
        InputStreamReader is = null;
        BufferedReader reader = null;
        try {
            InputStream isxxx = openLayoutAsset(context, count);
            if (isxxx == null) return null;
            is = new InputStreamReader(isxxx);
            reader = new BufferedReader(is);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the reader it wraps, and closing that reader
            // again has no effect.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }


    private InputStream openLayoutAsset(Context context, int count) {
        try {
            AssetManager assets = context.getAssets();
            // For three layers the path is layouts/3/3_f. A missing asset throws IOException,
            // which makes this method return null.
            InputStream is = assets.open("layouts/" + count + "/" + count + "_f");
            return is;
        } catch (IOException e) {
            e.printStackTrace();

        }

        return null;
    }
}
