/*
 * Lists the user's recognition records in a RecyclerView: each card shows the record image, its
 * creation time and the result name, and tapping it opens DetailsOfPlantActivity for that result.
 * No rows appear until setRecords is called; before that the count is zero. The record image URL
 * is used as given, not joined to a base URL.
 */
package com.norvavik.recognitioncrops.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavik.recognitioncrops.Bean.MyRecordBean;
import com.norvavik.recognitioncrops.GalleryActivity.DetailsOfPlantActivity;
import com.norvavik.recognitioncrops.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder>{

    private Context context;
    private List<MyRecordBean.DataBean2> records;

    public RecordAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<MyRecordBean.DataBean2> datas) {
        // The caller's list is held, not copied; changes made to it afterwards reach the screen
        // only when the adapter is notified again.
        this.records = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_record, parent, false);
        RecordViewHolder holder = new RecordViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        String url = records.get(position).getImageUrl();
        // A null, literal "null" or empty URL shows the gray background instead of starting a
        // load.
        if (url == null || "null".equals(url) || "".equals(url)) {
            holder.imageView.setImageResource(R.drawable.gray_background);
        } else {
            Picasso.with(context).load(url).error(R.drawable.gray_background).into(holder.imageView);
        }

        Long timeStamp = records.get(position).getCreateDate();
        // The Long is read as milliseconds since the epoch and formatted in the device's default
        // time zone; for example 0 gives 1970-01-01 00:00:00 on a UTC device.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(timeStamp);
        holder.timeView.setText(time);

        holder.cropsView.setText(records.get(position).getResultName());

        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailsOfPlantActivity.class);
                // The record's result string is sent under the same "code" extra that the
                // knowledge-base list uses for an entry's code.
                intent.putExtra("code", records.get(position).getResultString());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder{

        CardView cardLayout;
        ImageView imageView;
        TextView timeView;
        TextView cropsView;
        TextView contentView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.cardRecordLayout);
            imageView = itemView.findViewById(R.id.cvRecordImage);
            timeView = itemView.findViewById(R.id.tvRecordTime);
            cropsView = itemView.findViewById(R.id.tvRecordCrops);
            contentView = itemView.findViewById(R.id.tvRecordContent);
        }
    }
}
