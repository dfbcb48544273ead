/*
 * Lists the resource ids of a typed array in a three-column grid and stores the tapped position
 * before closing. Subclasses swap the array through getImages and the setting through save. The
 * stored value is therefore an index into that same array, and the lock page reads it back by
 * position.
 */
package com.jalrilio.door.lock;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalrilio.door.lock.common.PreferencesHelper;

/**
 * Shows the app's door images in a grid; the one tapped is saved for the lock page.
 */
public class PGridActivity extends Activity {

    protected int getImages() {
        return R.array.doors;
    }

    protected void save(PreferencesHelper helper, int position) {
        helper.setDoor(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedArray array = getResources().obtainTypedArray(getImages());
        final int[] images = new int[array.length()];
        // Resource ids are copied out first because the TypedArray must be recycled. An entry that
        // is not a resource gives 0.
        for (int i = 0; i < images.length; i++) images[i] = array.getResourceId(i, 0);
        array.recycle();
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public Object getItem(int position) {
                return images[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one. Each cell is 400 px tall
                // whatever the image's own size.
                ImageView image = convertView == null ? new ImageView(PGridActivity.this) : (ImageView) convertView;
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
                image.setPadding(16, 16, 16, 16);
                image.setImageResource(images[position]);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the position, not the resource id, so the choice follows the array order.
                // Reordering the array changes what earlier saved picks point to.
                save(PreferencesHelper.getInstance(PGridActivity.this), position);
                finish();
            }
        });
        setContentView(grid);
    }
}
