/*
 * Turns one LayoutEntry into a LayoutDetail in the background and reports it through the listener.
 * For type "bc" it reads a JSON descriptor straight from the asset "layouts/<id>/<name>". For "ab"
 * it unpacks a zip asset at the same path into "<storage root>/.Layouts/<id>/<name>/" and reads
 * the extracted "data" file. Both routes end in parseDetail, which builds the detail and prefixes
 * part paths with the folder their files live in. A null entry, any other type or any failed step
 * yields null, which onPostExecute reports as onDetailFailed.
 */
package com.quaretix.photoeditor.layout2;

import android.content.Context;
import android.graphics.PointF;

import com.quaretix.common.task.BackgroundTask;
import com.quaretix.common.util.ImageSaver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * load layout detail information
 */
public class LayoutLoader extends BackgroundTask<LayoutEntry, Void, LayoutDetail> {

    private Context   context;
    private LayoutCache.Listener listener;
    private int       layoutId;

    private LayoutEntry layoutEntry;

    public LayoutLoader(Context context, LayoutCache.Listener listener, int layoutId) {
        this.context = context;
        this.listener = listener;
        this.layoutId = layoutId;
    }

    @Override
    protected LayoutDetail doInBackground(LayoutEntry... params) {
        // Stored so that onPostExecute can hand back the entry the detail belongs to.
        layoutEntry = params[0];
        final LayoutDetail detail = resolveLayout(context, layoutId, layoutEntry);
        return detail;
    }

    @Override
    protected void onPostExecute(LayoutDetail detail) {
        super.onPostExecute(detail);
        if (detail != null) {
            listener.onDetailLoaded(layoutEntry, detail);
        } else {
            listener.onDetailFailed();
        }
    }

    /**
     * resolve the layout detail
     * 
     * @param layoutId layout id
     * @param entry layout entry info
     */
    private LayoutDetail resolveLayout(Context context, int layoutId, LayoutEntry entry) {
        LayoutDetail detail = null;
        if (entry == null)
            return detail;

        // use assets layout
        if ("bc".equals(entry.type)) {
            detail = readDescriptor(context, layoutId, entry.name);
            // extract the assets archive to the local layout folder
        } else if ("ab".equals(entry.type)) {
            // Ends with "/" so that zip entry names can be appended directly. For example, id 2
            // and name "x" give "<root>/.Layouts/2/x/".
            final String layoutPath =
                    ImageSaver.getStorageRoot(context) + "/.Layouts/" + layoutId
                            + "/" + entry.name + "/";
            // A missing archive gives a null stream; that fails inside extractArchive's try block,
            // which returns null.
            final InputStream is = openArchiveStream(context, layoutId, entry.name);
            detail = extractArchive(is, layoutPath);
        }

        // Types other than "bc" and "ab" reach this point with detail still null, and the caller
        // reports that as a failure.
        return detail;
    }

    /**
     * read layout descriptor
     */
    private LayoutDetail readDescriptor(Context context, int layoutId, String name) {
        LayoutDetail detail = null;
        StringBuilder sb = new StringBuilder();
        InputStream is = openDescriptorStream(context, layoutId, name);
        // A missing asset gives null here instead of an exception, which ends in onDetailFailed.
        if (is == null)
            return detail;
        BufferedReader br = null;
        try {
            // InputStreamReader decodes with the platform default charset.
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            // The descriptor's asset folder is passed as the prefix, so part paths point next to it.
            detail = parseDetail(sb.toString(), "layouts/" + layoutId + "/");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {}
            }
        }
        return detail;
    }

    /**
     * open descriptor stream of layout
     */
    private InputStream openDescriptorStream(Context context, int layoutId, String name) {
        InputStream is = null;
        try {
            String path = "layouts/" + layoutId + "/" + name;
            is = context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * open layout archive stream
     */
    private InputStream openArchiveStream(Context context, int layoutId, String name) {
        InputStream is = null;
        try {
            String path = "layouts/" + layoutId + "/" + name;
            is = context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * extract archive to path
     */
    private LayoutDetail extractArchive(InputStream is, String layoutPath) {
        ZipInputStream zis = null;
        BufferedInputStream bis = null;
        try {
            File file = new File(layoutPath);
            // Creates the target folder first, so top-level files can be written. FileOutputStream
            // truncates, so a repeated extraction overwrites the earlier files.
            file.mkdirs();
            zis = new ZipInputStream(is);
            ZipEntry ze;
            // Each entry's name is resolved against layoutPath. Folders are created when their
            // directory entries appear, and file entries rely on their parent folder already
            // existing.
            while ((ze = zis.getNextEntry()) != null) {
                String zFileName = ze.getName();
                if (ze.isDirectory()) {
                    File directory = new File(layoutPath + zFileName);
                    directory.mkdirs();
                } else {
                    File zFile = new File(layoutPath + zFileName);
                    FileOutputStream zfos = new FileOutputStream(zFile);
                    try {
                        byte[] bytesIn = new byte[1024];
                        int read;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies exactly one file.
                        while ((read = zis.read(bytesIn)) != -1) {
                            zfos.write(bytesIn, 0, read);
                            zfos.flush();
                        }
                    } finally {
                        zfos.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any extraction error returns before the descriptor is read; files already written
            // stay on disk.
            return null;
        } finally {
            if (zis != null) {
                try {
                    // closeEntry runs before close so the stream is released even when extraction
                    // stops mid-entry.
                    zis.closeEntry();
                    zis.close();
                } catch (IOException e) {}
            }
        }

        // read layout descriptor
        LayoutDetail detail = null;
        try {
            // The descriptor is expected as a file named "data" at the root of the extracted
            // archive.
            bis = new BufferedInputStream(new FileInputStream(layoutPath + "/data"));
            byte[] bytesIn = new byte[1024];
            int read;
            // Bytes are gathered and decoded once, so a character split across reads stays whole.
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            while ((read = bis.read(bytesIn)) != -1) {
                sb.write(bytesIn, 0, read);
            }
            bis.close();
            // The extracted folder is the prefix here, so part paths resolve to the unpacked files
            // rather than to assets.
            detail = parseDetail(sb.toString(), layoutPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {}
            }
        }
        return detail;
    }

    /**
     * parse the json string to layout detail
     * 
     * @param info json text
     * @param provider folder prefixed to part paths
     * @throws JSONException
     */
    private LayoutDetail parseDetail(String info, String provider) throws JSONException {
        // getString and getDouble throw JSONException when "a" to "e" are missing. Both callers
        // catch it and return null.
        JSONObject json = new JSONObject(info);
        final String name = json.getString("a");
        final float innerBorder = (float) json.getDouble("b");
        final float outerBorder = (float) json.getDouble("c");
        final float cornerRadius = (float) json.getDouble("d");
        final float aspectRatio = (float) json.getDouble("e");
        final JSONArray array = json.optJSONArray("f");
        List<List<PointF>> pointGroups = null;
        List<String> partPaths = null;
        // If "f" is missing or empty, slotCount stays 9 and pointGroups and partPaths stay null.
        // Otherwise slotCount equals the number of groups.
        int slotCount = 9;
        if (array != null && array.length() != 0) {
            final int length = array.length();
            slotCount = length;
            partPaths = new ArrayList<String>(length);
            pointGroups = new ArrayList<List<PointF>>(length);
            for (int i = 0; i < length; i++) {
                final JSONObject groupItem = array.getJSONObject(i);
                final String partPath = groupItem.optString("h");
                // The literal "null" is kept without the provider prefix. Any other value is
                // joined to it; for example, provider "layouts/2/" and "h" of "p1.png" give
                // "layouts/2/p1.png".
                if (partPath != null) {
                    if ("null".equals(partPath))
                        partPaths.add(partPath);
                    else
                        partPaths.add(provider + partPath);
                }
                // Every group needs "g". Each point is read as [x, y] in percent of the collage,
                // e.g. [50, 25], and further elements are ignored.
                final JSONArray groupArray = groupItem.getJSONArray("g");
                final List<PointF> points = new ArrayList<PointF>();
                for (int j = 0; j < groupArray.length(); j++) {
                    // getJSONArray and getDouble throw when a point is not an array of at least
                    // two numbers, which fails the whole detail.
                    final JSONArray pointArray = groupArray.getJSONArray(j);
                    float x = (float) pointArray.getDouble(0);
                    float y = (float) pointArray.getDouble(1);
                    points.add(new PointF(x, y));
                }
                // Groups keep the order they have in "f", so index i of pointGroups describes the
                // same cell as group i of the JSON.
                pointGroups.add(points);
            }
        }

        // build layout detail
        final LayoutDetail detail = new LayoutDetail();
        // The values are copied exactly as parsed; borders, radius and ratio are not scaled here.
        detail.name = name;
        detail.pointGroups = pointGroups;
        detail.partPaths = partPaths;
        detail.slotCount = slotCount;
        detail.aspectRatio = aspectRatio;
        detail.innerBorder = innerBorder;
        detail.outerBorder = outerBorder;
        detail.cornerRadius = cornerRadius;
        return detail;
    }

}
