/*
 * Screen for posting a new message to one of the message boards. onCreate takes the current
 * MessageBean from the MessageBoardFetcher data sink, and MessageAdapter shows its board names in
 * the spinner. Submit checks subject and content, builds a JSON object with the id of the selected
 * board, and submitData posts it as a "create" action in the background, closing the screen on
 * success. StringFilter is a static helper that strips special characters when flag is 0.
 */
package com.e2e.project.e2e.orbeon.ui.local;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.e2e.fetcher.MessageBoardDataSink;
import com.e2e.fetcher.MessageBoardFetcher;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.MessageSubmitHelper;
import com.e2e.project.e2e.orbeon.module.MessageBean;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMessageBoard extends Activity implements View.OnClickListener {

    public static final String MESSAGEBEAN = "MessageBean";
    private static final String TAG = CreateMessageBoard.class.getSimpleName();
    /**
     * Read once in onCreate; the spinner and the submit code both index into its messageboards
     * list, so its positions must match.
     */
    private MessageBean messageBean;

    private EditText et_subject;

    private EditText et_content;

    private Spinner et_post_to;

    private MessageAdapter adapter;
    private static final int ET_SUBJECT = 0;
    private static final int ET_CONTENT = 1;
    private MessageBoardDataSink dataSink;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_messageui);
        // The board list comes from data already held by the fetcher's sink; this screen does not
        // fetch it.
        dataSink = MessageBoardFetcher.getInstance().getDataSink();
        messageBean = dataSink.getMessageApps();
        initView();
        BeemApplication.addTracker(TAG);
    };

    /**
     * 初始化控件
     */
    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        et_subject = (EditText) findViewById(R.id.et_subject);
        et_content = (EditText) findViewById(R.id.et_content);
        et_post_to = (Spinner) findViewById(R.id.et_post_to);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        adapter = new MessageAdapter();
        et_post_to.setAdapter(adapter);
    };

    /**
     * 过滤特殊字符，flag为0时过滤中英文特殊字符，其他值只去掉首尾空白
     *
     * @return String
     */

    public static String StringFilter(String input, int flag)
            throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "";
        // Only flag 0 gets the character class of ASCII and full-width punctuation; any other flag
        // keeps the empty pattern.
        if (flag == 0) {
            regEx = "[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        }
        // An empty pattern matches only empty strings, so replaceAll changes nothing and just trim
        // applies; for example "  a!b  " gives "ab" with flag 0 and "a!b" with flag 1.
        Pattern p = Pattern.compile(regEx);
        return p.matcher(input).replaceAll("").trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                try {
                    // Without a loaded, non-empty board list the tap does nothing, not even a
                    // toast.
                    if (messageBean != null && messageBean.messageboards != null && !messageBean.messageboards.isEmpty()) {
                        String subjectStr = et_subject.getText().toString();
                        String contentStr = et_content.getText().toString();
                        // Subject is checked before content, so only one message is shown per tap.
                        if (TextUtils.isEmpty(subjectStr)) {
                            Toast.makeText(CreateMessageBoard.this,
                                    R.string.input_msg_subject, Toast.LENGTH_SHORT)
                                    .show();

                            return;
                        } else if (TextUtils.isEmpty(contentStr)) {
                            Toast.makeText(CreateMessageBoard.this,
                                    R.string.input_msg_content, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }

                        // The payload holds name, content and mid, the id of the board at the
                        // selected spinner position; the adapter maps a position straight to the
                        // list index, so both point at the same board.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", subjectStr);
                        jsonObject.put("content", et_content.getText()
                                .toString());
                        jsonObject.put("mid",
                                messageBean.messageboards.get(
                                        et_post_to.getSelectedItemPosition()).id);
                        submitData mSubmitData = new submitData();
                        mSubmitData.execute(jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Feeds the board spinner straight from messageBean.messageboards.
     */
    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A missing bean or list gives an empty spinner instead of an exception.
            return messageBean != null
                    && messageBean.messageboards != null ? messageBean.messageboards
                    .size()
                    : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; the selection is only ever read through
            // its position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and the cast below needs spinner_item's root to be a
            // TextView.
            if (convertView == null) {
                convertView = LayoutInflater.from(CreateMessageBoard.this)
                        .inflate(R.layout.spinner_item, null);
            }
            ((TextView) convertView).setText(messageBean.messageboards
                    .get(position).name);
            return convertView;
        }

    }

    /**
     * Posts one JSON string as a "create" action while a progress dialog is shown.
     */
    class submitData extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(CreateMessageBoard.this);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Any exception becomes a null result, which leads to the failure toast.
            try {
                MessageSubmitHelper.getInstance().submitFormData(params[0],
                        "create");
                return "ok";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // On success the screen closes without setting a result; on failure it stays open with
            // the entered text intact.
            if (result != null && result.contains("ok")) {
                Toast.makeText(CreateMessageBoard.this,
                        R.string.submit_success, Toast.LENGTH_SHORT).show();
                CreateMessageBoard.this.finish();
            } else {
                Toast.makeText(CreateMessageBoard.this,
                        R.string.submit_failed, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
