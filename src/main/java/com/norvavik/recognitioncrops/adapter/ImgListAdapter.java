package com.norvavik.recognitioncrops.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavik.recognitioncrops.Bean.ImgBaseBean;
import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.util.AppConfig;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

/**
 * Binds a list of knowledge-base entries to a ListView, showing each entry's thumbnail, name and
 * symptom text in the item_knowledge_base layout. Row views are reused: the first inflation stores
 * a ListViewHolder in the view's tag, and later calls read it back instead of searching the layout
 * again. Thumbnails are fetched asynchronously by Picasso from the library image folder set in
 * AppConfig.
 */
public class ImgListAdapter extends BaseAdapter {
    private List<ImgBaseBean.DataBean> items;
    private Context context;

    public ImgListAdapter(Context context, List<ImgBaseBean.DataBean> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        ListViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once.
        if (convertView == null) {
            holder = new ListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_knowledge_base, parent, false);

            holder.cardLayout = convertView.findViewById(R.id.rlMyCard);
            holder.picView = convertView.findViewById(R.id.civPic);
            holder.titleView = convertView.findViewById(R.id.tvTitle);
            holder.contentView = convertView.findViewById(R.id.tvContent);

            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        String url = items.get(position).getThumb();
        // A missing thumbnail can arrive as null, as the literal text "null" or as an empty
        // string; each of the three shows the gray placeholder.
        if (url == null || "null".equals(url) || "".equals(url)) {
            // A load started for the item this view showed before must not replace the placeholder.
            Picasso.with(context).cancelRequest(holder.picView);
            holder.picView.setImageResource(R.drawable.gray_background1);
        } else {
            // The stored thumb is a relative name appended to libraryImageUrl; on a failed
            // download Picasso shows the same gray placeholder.
            Picasso.with(context).load(AppConfig.libraryImageUrl + url).error(R.drawable.gray_background1).into(holder.picView);
        }

        holder.titleView.setText(items.get(position).getName());
        holder.contentView.setText(items.get(position).getSymptom());
        return convertView;
    }

    class ListViewHolder {
        private RelativeLayout cardLayout;
        private ImageView picView;
        private TextView titleView;
        private TextView contentView;
    }
}
