/*
 * Shows knowledge-base entries in a RecyclerView as cards with thumbnail, name and symptom text,
 * and opens DetailsOfPlantActivity for the tapped entry. The adapter owns its list: setData
 * replaces the contents and addData appends more entries, each copying the given entries and then
 * redrawing every row. Thumbnails come from AppConfig.libraryImageUrl plus the entry's thumb name,
 * loaded by Picasso.
 */
package com.norvavik.recognitioncrops.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavik.recognitioncrops.Bean.ImgBaseBean;
import com.norvavik.recognitioncrops.GalleryActivity.DetailsOfPlantActivity;
import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.util.AppConfig;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeBaseAdapter extends RecyclerView.Adapter<KnowledgeBaseAdapter.KnowledgeViewHolder> {

    private Context context;
    /**
     * Starts empty rather than null, so getItemCount needs no null check and addData works before
     * any setData call.
     */
    private List<ImgBaseBean.DataBean> dataList = new ArrayList<>();

    public KnowledgeBaseAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ImgBaseBean.DataBean> dataList) {
        this.dataList.clear();
        // Entries are copied, so later changes to the caller's list do not reach the adapter; a
        // null argument makes addAll throw NullPointerException.
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void addData(List<ImgBaseBean.DataBean> dataList) {
        // Appends after the existing rows without clearing them; notifyDataSetChanged rebinds all
        // rows, not just the new ones.
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public KnowledgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_knowledge_base, parent, false);
        KnowledgeViewHolder holder = new KnowledgeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(KnowledgeViewHolder holder, int position) {
        String url = dataList.get(position).getThumb();
        // Null, the text "null" and an empty string all count as no thumbnail.
        if (url == null || "null".equals(url) || "".equals(url)) {
            // A load started for the item this view showed before must not replace the placeholder.
            Picasso.with(context).cancelRequest(holder.picView);
            holder.picView.setImageResource(R.drawable.gray_background1);
        } else {
            Picasso.with(context).load(AppConfig.libraryImageUrl + url).error(R.drawable.gray_background1).into(holder.picView);
        }

        holder.titleView.setText(dataList.get(position).getName());
        holder.contentView.setText(dataList.get(position).getSymptom());

        // A new listener replaces the old one on each bind; it reads dataList at click time with
        // this bind's position and passes the entry's code under the "code" extra.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailsOfPlantActivity.class);
                intent.putExtra("code", dataList.get(position).getCode());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class KnowledgeViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout cardLayout;
        ImageView picView;
        TextView titleView;
        TextView contentView;

        public KnowledgeViewHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.rlMyCard);
            picView = itemView.findViewById(R.id.civPic);
            titleView = itemView.findViewById(R.id.tvTitle);
            contentView = itemView.findViewById(R.id.tvContent);
        }
    }
}
