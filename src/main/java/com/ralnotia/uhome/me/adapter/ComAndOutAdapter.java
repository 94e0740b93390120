/*
 * Shows a list of outgoing-trip or visitor records and lets the user open or delete each one. The
 * type field picks the kind: 0 means outgoing, and any other value means visitor. bindView fills
 * each row from a ComAndOutModel and tags the detail text and the delete button with the record
 * id. The two click listeners built in the constructor read that tag. Delete first asks for
 * confirmation, then deleteByid sends a GET request, shows the shared loading dialog until the
 * reply arrives, and on success drops the matching item from the list and redraws.
 */
package com.ralnotia.uhome.me.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.me.MyComeDetailActivity;
import com.ralnotia.uhome.me.MyOutDetailActivity;
import com.ralnotia.uhome.me.model.ComAndOutModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ComAndOutAdapter extends CommonListAdapter {

    /**
     * Order matters: ViewHoler.tvs[i] is looked up from tv_ids[i], so bindView's indexes 0 to 6
     * refer to these ids in this order, and index 5 (goto_detail) carries the record id tag.
     */
    private int[] tv_ids = {R.id.tv_come, R.id.tv_come_time,
            R.id.tv_out, R.id.tv_out_time, R.id.tv_list_people,
            R.id.goto_detail, R.id.tv_mingdan};

    private Context mContext;
    /**
     * Read at click, request and bind time rather than captured, so calling setType changes which
     * detail screen, delete endpoint and row labels are used from then on.
     */
    private int type;
    private LayoutInflater inflater;
    private NoDoubleOnClickListener onclick;
    private NoDoubleOnClickListener delete_onclick;
    /**
     * One loading dialog created in the constructor and reused by every delete; it is shown before
     * each request and dismissed in both callbacks.
     */
    private Dialog delete_dialog;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ComAndOutAdapter(Context mcontext, int mtype) {
        this.mContext = mcontext;
        this.type = mtype;
        delete_dialog = Tool.createLoadingDialog(mContext);
        inflater = LayoutInflater.from(mcontext);

        // The anonymous listener reads the adapter's type field, not the constructor argument, so
        // it follows later setType calls.
        onclick = new NoDoubleOnClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // The tag is the record id set in bindView; type 0 opens the outgoing-trip detail
                // screen and any other value the visitor detail screen, both receiving the id
                // under the extra key "id".
                String id = (String) v.getTag();
                if (type == 0) {
                    Intent intent = new Intent(mContext,
                            MyOutDetailActivity.class);
                    intent.putExtra("id", id);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext,
                            MyComeDetailActivity.class);
                    intent.putExtra("id", id);
                    mContext.startActivity(intent);
                }

            }
        };

        delete_onclick = new NoDoubleOnClickListener() {

            @Override
            public void onNoDoubleClick(View v) {

                // The button's tag (the record id) is handed to showAlertView as the last argument
                // and comes back as obj when the confirm button is pressed, which is the only path
                // to deleteByid.
                CustomAlertView.showAlertView(mContext, "提示", "您确定要删除此条记录",
                        "确定", new CustomAlertView.OnAlertViewWithTagClickListener() {

                            @Override
                            public void OnAlertViewClick(Object obj) {
                                String id = (String) obj;
                                deleteByid(id);
                            }
                        }, new String[] { "取消" }, null, false, v.getTag());

            }
        };

    }

    /**
     * Builds the endpoint from type and id; for example, id "42" with type 0 gives the path
     * "/1.0/release/delete?id=42", which URLWebApi.getParam turns into the request URL, while
     * other types use the caller path.
     */
    private void deleteByid(final String id) {
        HttpUtils http = new HttpUtils();
        // id 表示记录的主键
        String url = "";
        if (type == 0) {
            url = new URLWebApi(mContext).getParam("/1.0/release/delete?id="
                    + id);
        } else {
            url = new URLWebApi(mContext).getParam("/1.0/caller/delete?id="
                    + id);
        }
        delete_dialog.show();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                delete_dialog.dismiss();
                ToastUtils.HttpToast(exception.getExceptionCode(), mContext, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                delete_dialog.dismiss();
                JSONObject obj;
                try {
                    obj = new JSONObject(responseInfo.result);
                    // 删除成功后resultCode为0
                    int resultCode = obj.optJSONObject("result").optInt(
                            "resultCode");
                    // A resultCode of 0 means the server deleted the record; only then is the
                    // local copy removed.
                    if (resultCode == 0) {
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                ComAndOutModel model = (ComAndOutModel) list
                                        .get(i);
                                // Removes just the first item whose id equals the deleted id and
                                // stops, so the loop never has to cope with shifted indexes after
                                // a removal.
                                if (model.getId().equals(id)) {
                                    list.remove(i);
                                    break;
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                    // The server's resultMessage is toasted whether or not the delete succeeded.
                    ToastUtils
                            .showShort(
                                    mContext,
                                    obj.optJSONObject("result").optString(
                                            "resultMessage"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Empties the shared list in place and redraws; does nothing when no list has been set.
     */
    public void cleanData() {
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        ViewHoler viewholder;
        if (convertView == null) {
            viewholder = new ViewHoler();
            // Inflated without a parent, so any layout params on the layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.item_comandout, null);
            for (int i = 0; i < viewholder.tvs.length; i++) {
                viewholder.tvs[i] = (TextView) convertView
                        .findViewById(tv_ids[i]);
            }
            viewholder.goto_delete = (ImageButton) convertView
                    .findViewById(R.id.goto_delete);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHoler) convertView.getTag();
        }
        ComAndOutModel model = (ComAndOutModel) list.get(position);
        // Only types 0 and 1 set the three label texts; for any other type the labels keep
        // whatever the layout or the recycled row already held.
        if (type == 0) {
            viewholder.tvs[0].setText("出行时间:");
            viewholder.tvs[2].setText("截止时间:");
            viewholder.tvs[6].setText("出行名单");
        } else if (type == 1) {
            viewholder.tvs[0].setText("来访时间:");
            viewholder.tvs[2].setText("欲离时间:");
            viewholder.tvs[6].setText("来访名单");
        }
        viewholder.tvs[1].setText(model.getStartTime());
        viewholder.tvs[3].setText(model.getEndTime());
        viewholder.tvs[4].setText(model.getList());
        // Tagging with the id on every bind keeps recycled rows pointing at the record they now
        // show.
        viewholder.tvs[5].setTag(model.getId());
        viewholder.tvs[5].setOnClickListener(onclick);

        // 删除
        viewholder.goto_delete.setTag(model.getId());
        viewholder.goto_delete.setOnClickListener(delete_onclick);
        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs only when a row is first inflated.
     */
    private class ViewHoler {
        TextView[] tvs = new TextView[tv_ids.length];
        ImageButton goto_delete;
    }
}
