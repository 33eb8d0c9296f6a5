/*
 * Shows a list of Photo entries as a RecyclerView grid. Each cell loads the photo's path with
 * Glide and mirrors the photo's selected flag on both its check mark and its image. Taps change
 * nothing here: they pass the bound position to listeners set by the caller, which must update the
 * Photo and refresh the adapter before the cell changes.
 */
package me.iwf.photopicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import me.iwf.photopicker.R;
import me.iwf.photopicker.entity.Photo;

/**
 * Pic Grid Adapter.
 */
public class PicGridAdapter extends RecyclerView.Adapter<PicGridAdapter.MyViewHolder> {

    List<Photo> list;
    Context mContext;
    RequestManager requestManager;
    private OnItemCheckedListener onItemCheckListener = null;
    private OnPhotoClickedListener onPhotoClickListener = null;

    public PicGridAdapter(Context mContext, List<Photo> list) {
        this.list = list;
        this.mContext = mContext;
        // One request manager is created here and reused for every bind.
        requestManager = Glide.with(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.__picker_item_photo, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Photo photo = list.get(position);
        // thumbnail(0.5f) first shows a half-size load as a preview. The placeholder is shown
        // while loading, and the error image if the load fails.
        requestManager
                .load(photo.getPath())
                .centerCrop()
                .dontAnimate()
                .thumbnail(0.5f)
                .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                .error(R.drawable.__picker_ic_broken_image_black_48dp)
                .into(holder.iv_photo);


        // Selection is set again on every bind because cells are recycled. Without this, a reused
        // cell would keep the previous photo's state.
        holder.iv_checked.setSelected(photo.isSelected());
        holder.iv_photo.setSelected(photo.isSelected());

        holder.iv_checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemCheckListener != null) {
                    // Reports the check mark's state from before the tap, with the position
                    // captured at bind time. The listener's return value is ignored.
                    onItemCheckListener.onItemCheck(position, holder.iv_checked.isSelected());
                }
            }
        });

        holder.iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPhotoClickListener != null) {
                    onPhotoClickListener.onPhotoClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return list.size();
    }


    /**
     * set onItemCheckListener
     *
     * @param onItemCheckListener
     */
    public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    /**
     * set onPhotoClickListener
     *
     * @param onPhotoClickListener
     */
    public void setOnPhotoClickListener(OnPhotoClickedListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    /**
     * item select/checked stated changed listener
     */
    public static interface OnItemCheckedListener {
        /**
         * The boolean result is not read by this adapter.
         */
        boolean onItemCheck(int position, boolean isChecked);
    }

    /**
     * photo click listener
     */
    public static interface OnPhotoClickedListener {
        boolean onPhotoClick(int position);
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_checked;
        ImageView iv_photo;


        public MyViewHolder(View view) {
            super(view);
            iv_checked = view.findViewById(R.id.v_selected);
            iv_photo = view.findViewById(R.id.iv_photo);


        }
    }


}
