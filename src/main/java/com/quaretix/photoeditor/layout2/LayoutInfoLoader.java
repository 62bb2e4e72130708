/*
 * Loads the list of layout entries for one layout id in the background and publishes it.
 * doInBackground reads the asset "layouts/<id>/info" as text, and parseEntries turns its JSON
 * "data" array into a SparseArray keyed by each item's "index". onPostExecute then stores that
 * table in the LayoutCache singleton and reports onInfoLoaded with the id, or calls onInfoFailed
 * when any step produced null. The layoutId field is written in doInBackground and read in
 * onPostExecute.
 */
package com.quaretix.photoeditor.layout2;

import android.content.Context;
import android.util.SparseArray;

import com.quaretix.common.task.BackgroundTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayoutInfoLoader extends BackgroundTask<Integer, Void, SparseArray<LayoutEntry>> {

    private Context   context;
    private LayoutCache.Listener listener;

    private int       layoutId;

    public LayoutInfoLoader(Context context, LayoutCache.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected SparseArray<LayoutEntry> doInBackground(Integer... params) {
        // Kept in a field because onPostExecute receives only the result, yet must report the id
        // back. Only the first parameter is used.
        layoutId = params[0];
        final SparseArray<LayoutEntry> entries = loadEntries(context, layoutId);
        return entries;
    }

    @Override
    protected void onPostExecute(SparseArray<LayoutEntry> entries) {
        super.onPostExecute(entries);
        // Null stands for every failure: a missing asset, a read error or malformed JSON. The
        // cache is replaced only on success, so a failed load leaves the previous entries in
        // place.
        if (entries != null) {
            LayoutCache.getInstance().setEntries(entries);
            listener.onInfoLoaded(layoutId);
        } else {
            listener.onInfoFailed();
        }
    }

    /**
     * read info file from assets
     */
    private String readInfoText(Context context, int layoutId) {
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = openInfoStream(context, layoutId);
            // openInfoStream catches the IOException for a missing asset and returns null instead.
            if (is == null)
                return null;
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            // Lines are joined without separators, so line breaks are dropped; the JSON parser
            // does not need them.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) {}
            if (isr != null)
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    /**
     * open info file stream from assets
     */
    private InputStream openInfoStream(Context context, int layoutId) {
        InputStream is = null;
        try {
            String path = "layouts/" + layoutId + "/info";
            is = context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * <p>
     * load layout entries from assets
     * </p>
     * 
     * @param layoutId layout id
     */
    private SparseArray<LayoutEntry> loadEntries(Context context, int layoutId) {
        String info = readInfoText(context, layoutId);
        if (info == null)
            return null;
        return parseEntries(context, info);
    }

    /**
     * <p>
     * parse the json string to layout entries
     * </p>
     * 
     * @param response information text
     * @return layout entries
     */
    private SparseArray<LayoutEntry> parseEntries(Context context, String response) {
        SparseArray<LayoutEntry> result = new SparseArray<LayoutEntry>();
        try {
            JSONObject json = new JSONObject(response);
            // getJSONArray throws when "data" is absent; the catch below turns that into null,
            // which means failure.
            JSONArray array = json.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                LayoutEntry entry =
                        new LayoutEntry(object.optString("a"), object.optString("tp"));
                // Entries are keyed by "index", not by array position, so a repeated index keeps
                // the last item. For example, {"index":3,"a":"x","tp":"bc"} gives key 3 mapped to
                // LayoutEntry("x", "bc"). optInt yields 0 when "index" is missing.
                result.put(object.optInt("index"), entry);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
