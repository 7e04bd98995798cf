package com.e2e.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.MessageField;
import com.e2e.ui.fragment.bulletinboards.BulletinBoardsDetailListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BulletinBoardDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<MessageField> mList;
    private Map<Integer, String> selected;
    public BulletinBoardDetailAdapter(Context context, List<MessageField> list) {
        mContext = context;
        mList = list;
        selected = new HashMap<Integer, String>();

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MessageField getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public Map<Integer, String> getSelected() {
        return selected;
    }
    public void clearSelected() {
        selected.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.fragment_bulletin_boards_detail_item, null);
            holder = new ViewHolder();
            holder.des = (TextView) convertView
                    .findViewById(R.id.bulletin_boards_lv_detail_des);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.bulletin_boards_lv_detail_img);
            holder.sender = (TextView) convertView
                    .findViewById(R.id.bulletin_boards_lv_detail_sender);
            holder.title = (TextView) convertView
                    .findViewById(R.id.bulletin_boards_lv_detail_title);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkbox);
            holder.delete_message_leftLinear = (LinearLayout) convertView.findViewById(R.id.delete_message_leftLinear);

            //Setting Delete button visible or invisible, according to user role
            if (BulletinBoardsDetailListFragment.accountPower==BeemApplication.ADMIN && BulletinBoardsDetailListFragment.deleteMode)
            {
                holder.delete_message_leftLinear.setVisibility(View.VISIBLE);

            } else
            {
                holder.delete_message_leftLinear.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageField field = mList.get(position);

        if (field.isUnread()){
            holder.title.getPaint().setFakeBoldText(true);
            holder.img.setImageResource(R.drawable.message_unread);

        }else {
            holder.title.getPaint().setFakeBoldText(false);
            holder.img.setImageResource(R.drawable.ic_bullentin);

        }

        holder.title
                .setText(field.name);

        holder.sender.setText("Manager");

        holder.des
                .setText(field.modify_time
                );
        holder.checkBox.setTag(position);
        if (selected.containsKey(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        addListener(holder, position);

        return convertView;
    }

    private void addListener(ViewHolder holder, final int position) {
        // CheckBox选中状态改变时的监听
        holder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            // 判断map集合中是否已经包含了key
                            if (!selected.containsKey(buttonView.getTag())) {

                                selected.put((Integer) buttonView.getTag(), getItem(position).id);

                                Log.d("selected", selected.toString());
                            }

                        } else {

                            // map集合中移除相应的key
                            selected.remove(buttonView.getTag());
                        }
                    }
                });
    }

    private static class ViewHolder {
        private TextView des;
        private ImageView img;
        private TextView sender;
        private TextView title;
        private CheckBox checkBox;
        private LinearLayout delete_message_leftLinear;
    }
}
