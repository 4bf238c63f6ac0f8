/*
 * Lists the attachments of a news post by file name. Each row's save button builds a download URL
 * from the stored netschoolId and the attachment id, then opens it with an ACTION_VIEW intent.
 * getItem returns null and getItemId returns 0, so callers cannot look up attachments through the
 * adapter.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.NewsInforDetail;
import com.veldelin.simpleness.http.UrlHelper;
import com.im.utils.SpUtils;

import java.util.ArrayList;

public class NewsInforDetailAdapter extends BaseAdapter {
    private ArrayList<NewsInforDetail.Post.AttachmentDtos.Detail> list;
    private Context context;

    public NewsInforDetailAdapter(Context context, ArrayList<NewsInforDetail.Post.AttachmentDtos.Detail> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated with no parent, so the row root's layout params are not resolved against
            // the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_infor_detail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.title.setText(list.get(position).filename);

        // A new listener is set on every bind and captures this position, so a recycled row
        // downloads the attachment it now shows.
        holder.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击下载文件
                String id = list.get(position).id;
                // The school id is read from SpUtils when the button is clicked, and defaults to
                // an empty string when none is stored.
                String fileDownloadUrl = UrlHelper.getNewSInforDownloadUrl(
                        SpUtils.getInstance(context).get("netschoolId", ""), id);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileDownloadUrl));
                context.startActivity(intent);

            }
        });
        return convertView;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    class ViewHolder {

        TextView title;
        TextView save;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(org.xwalk.core.R.id.title);
            save = (TextView) view.findViewById(R.id.save);
        }
    }
}
