/*
 * Supplies grid cells for a list of Annex attachments, drawing audio entries as a play icon and
 * other entries as images through the shared image loader singleton. isShowDelete, fixed at
 * construction, adds one trailing cell after the list. The public isDeleteshow shows a delete
 * button in each cell; clicking it removes that entry from the caller's list and refreshes the
 * grid. getItem moves image entries whose path starts with http onto their disc-cache path.
 * getView loads such paths with a file scheme when the trailing cell is in use. No load-completion
 * state is kept.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.Annex;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.List;

public class WorkFlowGridViewAdapter extends BaseAdapter
{
    private Activity activity;

    private List<Annex> imageAudios;

    public boolean isDeleteshow = false;

    private boolean isShowDelete;

    private Activity form;

    /**
     * Square cell size, gridWidth by gridWidth pixels, with no margins.
     */
    FrameLayout.LayoutParams params;

    /**
     * Static and shared, so each constructor reassigns the same singleton.
     */
    public static ImageLoader imageLoader;

    private DisplayImageOptions options;
    private DisplayImageOptions audioOptions;
    private String imageUri = "drawable://" + R.drawable.play4;

    public WorkFlowGridViewAdapter(Activity activity, int gridWidth,
                                   List<Annex> imageAudios, boolean isShowDelete)
    {
        this.activity = activity;
        this.form = activity;
        this.imageAudios = imageAudios;
        this.isShowDelete = isShowDelete;
        params = new FrameLayout.LayoutParams(gridWidth, gridWidth);
        imageLoader = ImageLoader.getInstance();
        // The singleton is initialised only once, by whichever adapter is created first.
        if(!imageLoader.isInited())
        	imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image).showImageForEmptyUri(R.drawable.default_image).showImageOnFail(
				R.drawable.default_image).cacheInMemory().cacheOnDisc().build();
		audioOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.play4).showImageForEmptyUri(R.drawable.play4).showImageOnFail(
				R.drawable.play4).cacheInMemory().cacheOnDisc().build();
    }

    @Override
    public int getCount()
    {
        // Example: two entries give 2 cells, or 3 with the trailing cell.
        return isShowDelete ? imageAudios.size() + 1 : imageAudios.size();
    }

    @Override
    public Annex getItem(int position)
    {
        Annex annex;
        // One past the list is the trailing cell, returned as a new Annex whose path is delete.
        if (position == imageAudios.size())
        {
            annex = new Annex();
            annex.path = "delete";
        } else
        {
            // Audio and file entries are returned as they are, without touching the cache.
            if (imageAudios.get(position).isAudio || imageAudios.get(position).isFile)
            {
                annex = imageAudios.get(position);
            } else
            {
                // Image URLs are replaced by the disc-cache file's path, whether or not that file
                // exists yet; a path already replaced is kept.
                if (imageAudios.get(position).path.startsWith("http"))
                {
                    File file = imageLoader.getDiscCache().get(imageAudios.get(position).path);
                    imageAudios.get(position).path = file.getAbsolutePath();
                }
                annex = imageAudios.get(position);
            }

        }
        return annex;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A fresh item view is inflated on every call; convertView is ignored.
        View v = LayoutInflater.from(activity).inflate(
                R.layout.form_gridview_item, null);

        ImageView img = (ImageView) v.findViewById(R.id.img);

        ImageView delete = (ImageView) v.findViewById(R.id.delete);

        img.setLayoutParams(params);

        img.setVisibility(View.VISIBLE);

        if (isDeleteshow)
        {
            delete.setVisibility(View.VISIBLE);
            // The captured position decides which entry a click removes; once the list is empty,
            // the buttons are switched off before the grid redraws.
            delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    imageAudios.remove(position);
                    if (imageAudios.size() == 0)
                    {
                        isDeleteshow = false;
                    }

                    notifyDataSetChanged();
                }
            });
        } else
        {
            delete.setVisibility(View.GONE);
        }

        if (isShowDelete)
        {
            // The final position is the trailing cell, whose index equals the list size.
            if (position == getCount() - 1)
            {
                img.setImageResource(R.drawable.delete_grid);
                img.setPadding(30, 30, 30, 30);
                delete.setVisibility(View.GONE);
                // A count of 1 means no entries, so the trailing cell is hidden but keeps its
                // space.
                if(getCount()==1){
                    img.setVisibility(View.INVISIBLE);
                }else{
                    img.setVisibility(View.VISIBLE);
                }

            } else
            {
                img.setPadding(0, 0, 0, 0);
                if (imageAudios.get(position).isAudio)
                {
					imageLoader.displayImage(imageUri, img, audioOptions);
                } else
                {
					// Paths here are treated as local files and given the file scheme.
					imageLoader.displayImage("file://"+imageAudios.get(position).path, img, options);
                }
            }
        } else
        {
            img.setPadding(0, 0, 0, 0);
            if (imageAudios.get(position).isAudio)
            {
				imageLoader.displayImage(imageUri, img, audioOptions);
            } else
            {
				// The path goes to the loader unchanged, so it must already carry its scheme.
				imageLoader.displayImage(imageAudios.get(position).path, img, options);
            }
        }

        return v;
    }

}
