/*
 * Shows a list of image URIs in a RecyclerView, one row per URI with the picture, a numbered label
 * and a delete icon. The adapter keeps the caller's list reference rather than a copy and reads it
 * each time a row is bound, so the list's owner decides what is shown. A tap on the delete icon is
 * not handled here: it is passed to the ImageUpdateListner with the row position, and any change
 * to the list is left to that listener.
 */
package elmevo.kyc.verify.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import elmevo.kyc.verify.BaseActivity;
import elmevo.kyc.verify.R;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.MyHolder> {
    private BaseActivity activity;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Uri> mResources;
    private ImageUpdateListner listner;

    public ImagesAdapter(BaseActivity activity, ArrayList<Uri> list, ImageUpdateListner listner) {
        this.activity = activity;
        this.mResources = list;
        this.listner = listner;
        this.mLayoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ImagesAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.images_inflators, parent, false));
    }

    public void onBindViewHolder(ImagesAdapter.MyHolder holder, int position) {
        // Glide loads the URI asynchronously as a bitmap scaled to fit inside the image view.
        Glide.with(activity).load(mResources.get(position)).asBitmap().fitCenter().into(holder.mImageView);
        // Labels are 1-based, so position 0 shows OTHER_IMG_1 and position 2 shows OTHER_IMG_3.
        holder.imgName.setText("OTHER_IMG_" + (position + 1));
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(position);
            }
        });
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void removeItem(int position) {
        // Nothing is removed here. The listener gets the position only while the list has at least
        // one entry.
        if (mResources.size() > 0) {
            listner.imageClickListner(position);
        }

    }

    public int getItemCount() {
        return this.mResources.size();
    }

    public interface ImageUpdateListner {
        void imageClickListner(int position);
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView, iv_delete;
        private TextView imgName;

        public MyHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.imageInflator_prev);
            iv_delete = view.findViewById(R.id.img_cross_inflator);
            imgName = view.findViewById(R.id.tt_img_text_path);
        }
    }

}
