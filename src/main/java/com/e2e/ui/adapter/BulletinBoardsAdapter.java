package com.e2e.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.e2e.fetcher.MessageBoardDataSink;
import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.MessageBean;
import com.e2e.project.e2e.orbeon.module.MessageBody;
import com.e2e.project.e2e.orbeon.module.MessageField;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BulletinBoardsAdapter extends BaseAdapter implements MessageBoardDataSink.MessageChangeListener  {

    private Activity activity;
    private TextView unreadNumText;
    private TextView des;
    private TextView title;
    private ImageView img;

    private int unReadNum;
    private FrameLayout frameLayout;
    private List<MessageBody> mList;

    private MessageBoardDataSink dataSink;

    private static final Logger logger = LoggerFactory
            .getLogger(BulletinBoardsAdapter.class);
    public BulletinBoardsAdapter(Activity activity) {
        this.activity = activity;
        dataSink= MessageBoardFetcher.getInstance().getDataSink();
        dataSink.registerListener(this,true);
    }

    @Override
    public int getCount() {
        return mList!=null?mList.size():0;
    }

    @Override
    public MessageBody getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        unReadNum = 0;
        convertView = LayoutInflater.from(activity).inflate(
                R.layout.fragment_bulletin_boards_lv_item, null);
        des = (TextView) convertView
                .findViewById(R.id.bulletin_boards_lv_des);
        title = (TextView) convertView
                .findViewById(R.id.bulletin_boards_lv_title);

        frameLayout = (FrameLayout)convertView.findViewById(R.id.bulletin_boards_framelayout);

        unreadNumText = (TextView) convertView
                .findViewById(R.id.bulletin_boards_numtxt);
        img = (ImageView) convertView
                .findViewById(R.id.bulletin_boards_lv_img);

        MessageBody body = mList.get(position);

        if (body.messageFieldlist!= null ){
            body.messageFieldlist = removeDuplicate(body.messageFieldlist);
            for (int i = 0; i < body.messageFieldlist.size(); i++) {
                if (body.messageFieldlist.get(i).isUnread()){
                    unReadNum++;
                }
            }
        }

        if (unReadNum == 0){
            img.setBackgroundResource(R.drawable.ic_bullentin);
        }else {
            img.setBackgroundResource(R.drawable.message_unread);
            unreadNumText.setText(unReadNum + "");
        }

        logger.info("modify_time = "+body.modify_time+ "  des =" +des.toString());
        des.setText(body.modify_time + "");
        title.setText(body.name);

        return convertView;
    }

    public void unregisterDataSink(){
    dataSink.unregisterListener(this);
}

    @Override
    public void onMessageChange(MessageBean messagebean) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mList = messagebean.messageboards;
                notifyDataSetChanged();
            }
        });
    }

    public List<MessageField> removeDuplicate(List<MessageField> list) {
        if (list.size() > 1) {
        // drop later entries whose id repeats an earlier one, then sort
        for ( int i = 0;  i < list.size();  i++) {
            for ( int j = list.size() - 1 ; j > i; j--) {

                if (list.get(i).id.equals( list.get(j).id)) {
                    list.remove(j);
                }
            }
        }
            Collections.sort(list);
        }
        return list;
    }
}
