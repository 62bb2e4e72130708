/*
 * Turns each layer's mask shape, held in percent of the inner group, into a pixel-sized edit view,
 * a clip region and an outline path. For each layer, computeBounds and setBounds rebuild the box,
 * relative points and anchor from localPoints. offsetShape then pulls the shape in by the cell
 * insets, and buildPath converts it to pixels. It depends on ContainerSizer having created the
 * "lgt" group and set the insets and each shape's closed flag.
 */
package com.quaretix.photoeditor.layout;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.pipeline.layer.HandlerTransform;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.MaskShape;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.model.StrokeState;

import java.util.List;

/**
 * Creates or updates one ImageEditView per layer in the lgt group. It reads that group's params
 * and the cellInsetX and cellInsetY values written by ContainerSizer.
 */
public class ViewPlacer extends HandlerTransform {


    public ViewPlacer(Handler handler) {
        super(handler);
    }

    @Override
    public Object apply(Object o) {
        return placeViews((Optional) o);
    }

    public Optional<ViewGroup> placeViews(Optional<ViewGroup> viewOpt) {
        if (!viewOpt.isPresent())
            return viewOpt;

        ViewGroup parent = viewOpt.get();
        // Without the lgt group this value is null and reading its params below fails, so
        // ContainerSizer must run first.
        ViewGroup layoutGroup = (ViewGroup) parent.findViewWithTag("lgt");

        List<ProjectState> filters = EditorManager.getInstance().getPhotos();
        StrokeState sss = EditorManager.getInstance().getStrokeState();

        int layoutWidth = layoutGroup.getLayoutParams().width;
        int layoutHeight = layoutGroup.getLayoutParams().height;
        float gapX = sss.cellInsetX;
        float gapY = sss.cellInsetY;


        boolean shouldHide=filters.size()>1;
        for (int index = 0; index < filters.size(); index++) {
            ProjectState ps = filters.get(index);
            // The index becomes both the photo's id and its view's id, and BitmapFillTask later
            // finds the view by that id.
            ps.id = index;
            placeView(index, layoutGroup.getContext(), layoutWidth, layoutHeight, gapX, gapY, layoutGroup, ps,shouldHide);
        }

        return viewOpt;
    }

    private void placeView(int index, Context context, int layoutWidth, int layoutHeight, float gapX, float gapY, ViewGroup layoutGroup, ProjectState ps,boolean shouldHide) {
        MaskShape shape = ps.layerState;


        //调整bounds和path到相应大小
        computeBounds(shape);
        this.offsetShape(shape, layoutWidth, layoutHeight, gapX, gapY);


        // The clamp comes after offsetShape, so the clip region and path keep the unclamped size,
        // and only the view bounds use the minimum of 1.
        if (shape.width <= 0) {
            shape.width = 1;
        }
        if (shape.height <= 0) {
            shape.height = 1;
        }

        // Position rounds down and size rounds up. For example, x 12 and width 46 in a 588-wide
        // group give viewX floor(70.56) = 70 and viewWidth ceil(270.48) = 271.
        int viewX = (int) Math.floor((shape.x * layoutWidth) / 100);
        int viewY = (int) Math.floor((shape.y * layoutHeight) / 100);
        int viewWidth = (int) Math.ceil((shape.width * layoutWidth) / 100);
        int viewHeight = (int) Math.ceil((shape.height * layoutHeight) / 100);

        ps.layerState = shape;
        // A view that already has this id is reused, so repeated passes update views instead of
        // adding new ones.
        ImageEditView view = layoutGroup.findViewById(index);
        if (view == null) {
            view = new ImageEditView(context, handler, index, ps, viewWidth, viewHeight);
            view.setId(index);
            layoutGroup.addView(view);
        }
        view.setLayout(shouldHide,viewWidth, viewHeight, layoutWidth, layoutHeight);
        ps.viewWidth=viewWidth;
        ps.viewHeight=viewHeight;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.setMargins(viewX, viewY, 0, 0);
        view.setLayoutParams(lp);


    }


    /**
     * The seeds assume coordinates from 0 to 100, with minX starting at 100 and maxX at 0.
     */
    private void computeBounds(MaskShape shape) {
        float maxX, minX, maxY, minY;
        maxX = 0;
        minX = 100;
        maxY = 0;
        minY = 100;
        for (PointF pf : shape.localPoints) {
            if (pf.x > maxX) {
                maxX = pf.x;
            }
            if (pf.x < minX) {
                minX = pf.x;
            }
            if (pf.y > maxY) {
                maxY = pf.y;
            }
            if (pf.y < minY) {
                minY = pf.y;
            }
        }
        setBounds(shape, maxX, minX, maxY, minY);
    }

    private void setBounds(MaskShape shape, float maxX, float minX, float maxY, float minY) {
        shape.width = maxX - minX;
        shape.height = maxY - minY;
        shape.x = minX;
        shape.y = minY;
        // points is rebuilt from the unchanged localPoints on every pass, so the inset from
        // offsetShape never builds up across runs.
        shape.points.clear();

        //根据Shape的type 计算anchor
        if (shape.closed) {
            // A closed shape anchors at the average of its vertices, so (0,0),(60,0),(0,30) gives
            // (20,10). An open shape uses the box center instead, here (30,15).
            float sumx = 0, sumy = 0;
            for (PointF pf : shape.localPoints) {

                float x = pf.x - minX;
                float y = pf.y - minY;
                sumx += x;
                sumy += y;
                shape.points.add(new PointF(x, y));
            }
            int count = shape.localPoints.size();
            shape.anchor = new PointF(sumx / count, sumy / count);

        } else {
            for (PointF pf : shape.localPoints) {
                shape.points.add(new PointF(pf.x - minX, pf.y - minY));
            }
            shape.anchor = new PointF(shape.width / 2.f, shape.height / 2.f);
        }

    }

    /**
     * Moves the shape in by one inset and shrinks it by two, which leaves an equal gap on every
     * side. Points beyond the anchor move back by twice the inset and the others stay, so with
     * inset 2 a box from 10 to 60 becomes 12 to 58.
     */
    private void offsetShape( MaskShape shape, int layoutWidth, int layoutHeight, float gapX, float gapY) {

        PointF anchor = shape.anchor;
        float anchorX = anchor.x;
        float anchorY = anchor.y;
        float x = gapX;
        float y = gapY;


        shape.x += x;
        shape.y += y;
        //调整Path,从四周压缩路径尺寸;
        for (PointF pf : shape.points) {
            if (pf.x > anchorX) {
                pf.x -= x * 2.f;
            }
            if (pf.y > anchorY) {
                pf.y -= y * 2.f;
            }
        }
        shape.width -= x * 2.f;
        shape.height -= y * 2.f;

        //重新计算anchor
        shape.anchor = new PointF(shape.width / 2.f, shape.height / 2.f);
        buildPath(shape, layoutWidth, layoutHeight);

    }

    /**
     * clipRegion sits in group pixels at the shape's offset: a filled polygon when the shape is
     * closed, otherwise a rectangle. path uses the view's own pixels and pushes each vertex one
     * pixel away from the anchor on each axis, clamped at 0.
     */
    private void buildPath(MaskShape shape, int layoutWidth, int layoutHeight) {


        int cx = Math.round(shape.x * layoutWidth / 100.f);
        int cy = Math.round(shape.y * layoutHeight / 100.f);
        int cw = Math.round(shape.width * layoutWidth / 100.f) + cx;
        int ch = Math.round(shape.height * layoutHeight / 100.f) + cy;
        if (shape.closed) {
            Path p = new Path();
            PointF po = shape.points.get(0);
            p.moveTo(cx + po.x * layoutWidth / 100.f, cy + po.y * layoutHeight / 100.f);
            for (int i = 1; i < shape.points.size(); i++) {
                PointF pi = shape.points.get(i);
                p.lineTo(cx + pi.x * layoutWidth / 100.f, cy + pi.y * layoutHeight / 100.f);
            }
            p.close();
            RectF bounds = new RectF();
            p.computeBounds(bounds, true);
            // setPath keeps only the part of the path inside the given region, which here is the
            // path's own bounds truncated to whole pixels.
            shape.clipRegion.setPath(p, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));

        } else {
            shape.clipRegion.set(cx, cy, cw, ch);
        }

        Path mPath = new Path();
        List<PointF> points = shape.points;
        int size = points.size();
        float mAnchorX = shape.anchor.x;
        float mAnchorY = shape.anchor.y;
        float x0 = points.get(0).x;
        float y0 = points.get(0).y;
        // For example, x0 = 0 lies left of the anchor, so it becomes -1 and then clamps to 0,
        // while x0 = 46 in a 588-wide group becomes 271.48.
        if (x0 < mAnchorX) x0 = x0 * layoutWidth / 100.f - 1;
        else x0 = x0 * layoutWidth / 100.f + 1;
        if (y0 < mAnchorY) y0 = y0 * layoutHeight / 100.f - 1;
        else y0 = y0 * layoutHeight / 100.f + 1;
        mPath.moveTo(x0 < 0 ? 0 : x0,
                y0 < 0 ? 0 : y0);
        for (int i = 1; i < size; i++) {
            PointF pf = points.get(i);
            float x = pf.x;
            float y = pf.y;
            if (x < mAnchorX) x = x * layoutWidth / 100.f - 1;
            else x = x * layoutWidth / 100.f + 1;
            if (y < mAnchorY) y = y * layoutHeight / 100.f - 1;
            else y = y * layoutHeight / 100.f + 1;
            mPath.lineTo(x < 0 ? 0 : x, y < 0 ? 0 : y);
        }
        mPath.close();
        shape.path = mPath;
    }


}
