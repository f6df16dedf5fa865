/*
 * Scans external storage for images and shows thumbnails of them in a grid. doSth starts
 * FindImageUtil at the storage root and installs findImageListener, whose callbacks drive the
 * screen. start shows a spinning loading image, and progress writes each scanned file name to
 * scanTv. finish turns the results into bitmaps, hides the loading views and refreshes the grid.
 * bitmaps, adapter and gridView are created in doSth, and finish relies on them existing.
 */
package com.dc.at.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.FindImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActAlbum extends TemplateModuleHeaderMainFooter {
    private GridViewAdapter adapter;
    /**
     * Thumbnails backing the grid; the adapter reads this list directly.
     */
    private List<Bitmap> bitmaps;
    private GridView gridView;
    private FindImageUtil findImageUtil = null;
    private FindImageUtil.OnFindImageListener findImageListener = new FindImageUtil.OnFindImageListener() {
        @Override
        public void start() {
            showLoaddingDialog();
        }

        @Override
        public void progress(Map<String, Object> fileInfo) {
            aq.id(R.id.scanTv).text((String) fileInfo.get("name"));
        }

        @Override
        public void error() {
            // On error the loading views are hidden and the grid keeps whatever it had.
            showToast("出错啦", Toast.LENGTH_SHORT);
            closeLoaddingDialog();
        }

        @Override
        public void finish(List<Map<String, Object>> data) {
            // Thumbnails are built for the first 100 results.
            for (int i = 0; i < 100 && i < data.size(); i++) {
                // Each result map supplies its File under "file", and 3 is passed to the thumbnail
                // call. Null results are skipped, so the grid can hold fewer cells than results:
                // 98 for 100 results with two unreadable.
                Bitmap bitmap = findImageUtil.getThumbnailBitmapFromFile((File) data.get(i).get("file"), 3);
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            }
            // An empty scan shows a toast and leaves the grid empty.
            if (data.size() == 0) {
                showToast("没有扫描到图片", Toast.LENGTH_SHORT);
            }
            closeLoaddingDialog();
            // The grid is refreshed once, after all thumbnails are built.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title("相册");
        loadMainUI(R.layout.at_act_album);
        doSth();
    }

    @Override
    public void doSth() {
        findImageUtil = new FindImageUtil();
        // Without storage, bitmaps and adapter stay null and no scan starts.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            findImageUtil.findImage(Environment.getExternalStorageDirectory().getAbsolutePath());
            gridView = aq.id(R.id.gridView).getGridView();
            bitmaps = new ArrayList<Bitmap>();
            adapter = new GridViewAdapter();
            gridView.setAdapter(adapter);
            findImageUtil.setOnFindImageListener(findImageListener);
            return;
        }
        showToast("SD卡不存在", Toast.LENGTH_SHORT);
    }

    /**
     * Shows scanImg spinning; overburdenLayout is not touched here and is hidden by
     * closeLoaddingDialog.
     */
    private void showLoaddingDialog() {
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_loading);
        aq.id(R.id.scanImg).visible();
        aq.id(R.id.scanImg).getImageView().setAnimation(hyperspaceJumpAnimation);
    }

    /**
     * Called from both error and finish, so the loading views go away whichever way the scan ends.
     */
    private void closeLoaddingDialog() {
        aq.id(R.id.scanImg).getImageView().clearAnimation();
        aq.id(R.id.scanImg).gone();
        aq.id(R.id.overburdenLayout).gone();
    }

    /**
     * getItem returns the position rather than the bitmap; getView looks the bitmap up in bitmaps
     * itself.
     */
    private class GridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled row views keep their ImageView in a ViewHolder tag, so findViewById runs
            // only when a row is inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.at_act_album_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.album_item_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.imageView.setImageBitmap(bitmaps.get(position));
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView imageView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
