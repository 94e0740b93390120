/*
 * Lists room invitations. Each row says who invited whom to become what kind of member of which
 * room, with optional validity dates and either agree/disagree buttons or a status text. Pending
 * rows (status_num "0") tag both buttons with the row position and send clicks to onClick, which
 * confirms an acceptance in an alert or rejects at once. Both paths call accept, which sends a GET
 * request behind a shared loading dialog. A successful reply updates the model in place and
 * redraws; an acceptance also runs the optional CertiFicationListener, sends a local broadcast and
 * saves the invitee's name.
 */
package com.ralnotia.uhome.me.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.me.model.InivteAndAuthModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;
import com.ralnotia.uhome.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRoomAdapter extends CommonListAdapter implements View.OnClickListener {

    /**
     * Optional callback run after an acceptance succeeds; it may be left null.
     */
    private CertiFicationListener certiFicationListener;

    public CertiFicationListener getCertiFicationListener() {
        return certiFicationListener;
    }

    public void setCertiFicationListener(
            CertiFicationListener certiFicationListener) {
        this.certiFicationListener = certiFicationListener;
    }

    public MyRoomAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.webapi = new URLWebApi(mContext);
        // One loading dialog reused by every accept request, shown before sending and dismissed in
        // both callbacks.
        this.dialog = Tool.createLoadingDialog(mContext);
    }

    private Context mContext;

    private URLWebApi webapi;

    private LayoutInflater inflater;

    private Dialog dialog;

    /**
     * Implemented by whoever needs to react when an invitation is accepted successfully.
     */
    public interface CertiFicationListener {
        public void CallBack();
    }

    @Override
    public View bindView(int position, View v, ViewGroup parent) {
        ViewHoler viewholder;
        if (v == null) {
            viewholder = new ViewHoler();
            v = inflater.inflate(R.layout.item_myroomactivity_listview, null);
            viewholder.inivte_name = (TextView) v.findViewById(R.id.inivte_name);
            viewholder.inivte_type = (TextView) v.findViewById(R.id.inivte_type);
            viewholder.inivte_time = (TextView) v.findViewById(R.id.inivte_time);
            viewholder.inivte_statu = (TextView) v
                    .findViewById(R.id.inivte_statu);
            viewholder.agree_lin = (LinearLayout) v
                    .findViewById(R.id.agree_lin);
            viewholder.btn_agree = (TextView) v.findViewById(R.id.btn_agree);
            viewholder.btn_disagree = (TextView) v
                    .findViewById(R.id.btn_disagree);
            viewholder.inivte_create_time = (TextView) v
                    .findViewById(R.id.inivte_create_time);
            v.setTag(viewholder);
        } else {
            viewholder = (ViewHoler) v.getTag();
        }
        InivteAndAuthModel model = (InivteAndAuthModel) list.get(position);
        // Html.fromHtml renders the inviter and invitee names in blue on either side of the
        // literal word for "invite".
        viewholder.inivte_name.setText(Html.fromHtml("<font color='#42a5ff'>"
                + model.getInviter() + "</font>" + "邀请" + "<font color='#42a5ff'>"
                + model.getBeinviter() + "</font>"));
        // The second line reads "become <room info>'s <type label>", with the room info in dark
        // red and the label from getTypeName.
        viewholder
                .inivte_type.setText(Html
                        .fromHtml("成为"
                                + "<font color='#901d20'>"
                                + model.getRoom_info()
                                + "</font>的"
                                + getTypeName(model
                                .getType())));
        viewholder.inivte_create_time.setText(model.getCreate_time());
        // Validity dates are shown only for types "2" and "4"; other types hide the line so a
        // recycled row does not keep stale dates.
        if (model.getType().equals("2") || model.getType().equals("4")) {
            // 业主或者租客
            viewholder.inivte_time.setVisibility(View.VISIBLE);
            viewholder.inivte_time.setText("有效期:" + model.getBegin_time() + "——"
                    + model.getEnd_time());
        } else {
            viewholder.inivte_time.setVisibility(View.GONE);
        }
        // Status "0" is pending: the buttons are shown and tagged with the position for onClick.
        // Any other status hides them and shows text from Util.fromstateToText, which expects
        // status_num to parse as an integer.
        if (model.getStatus_num().equals("0")) {
            viewholder.agree_lin.setVisibility(View.VISIBLE);
            viewholder.inivte_statu.setVisibility(View.GONE);
            viewholder.btn_agree.setTag(position);
            viewholder.btn_agree.setOnClickListener(this);
            viewholder.btn_disagree.setTag(position);
            viewholder.btn_disagree.setOnClickListener(this);
        } else {
            viewholder.agree_lin.setVisibility(View.GONE);
            viewholder.inivte_statu.setVisibility(View.VISIBLE);
            viewholder.inivte_statu.setText(Util.fromstateToText(Integer
                    .valueOf(model.getStatus_num()), model.getStatus()));
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position set in bindView, used to find the model behind the
        // pressed button.
        int position = (Integer) v.getTag();
        final InivteAndAuthModel model = (InivteAndAuthModel) list.get(position);
        switch (v.getId()) {
            // Accepting renames the user to the invitee name, so a confirmation alert warns about
            // it; the request is sent only from the alert's confirm button.
            case R.id.btn_agree:
                // 同意
                CustomAlertView.showAlertView(
                        mContext,
                        "提示",
                        Html.fromHtml("接受当前邀请后，您的姓名将改为"
                                + "<font color='#42a5ff'>"
                                + model.getBeinviter() + "</font>"
                                + ",如姓名有误请拒绝此邀请让业主重新发送."),
                        "确定", new CustomAlertView.OnAlertViewClickListener() {

                            @Override
                            public void OnAlertViewClick() {
                                accept(model, "1");
                            }
                        }, new String[]{"取消"}, null, true);

                break;
            // Rejecting sends the request at once, with no confirmation.
            case R.id.btn_disagree:
                // 拒绝
                accept(model, "0");
                break;

            default:
                break;
        }

    }

    /**
     * The type argument is the agree flag sent to the server, "1" to accept and "0" to reject, and
     * it also decides how the model is updated. For example, id 7 rejected gives the path
     * "/1.0/invite/accept?id=7&agree=0".
     */
    private void accept(final InivteAndAuthModel model, final String type) {
        HttpUtils http = new HttpUtils();
        String url = webapi.getParam("/1.0/invite/accept?id=" + model.getId()
                + "&agree=" + type);
        dialog.show();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.HttpToast(error.getExceptionCode(), mContext, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                JSONObject obj;
                try {

                    obj = new JSONObject(responseInfo.result);
                    // Success is a resultCode string equal to "1"; on any other reply the model is
                    // left unchanged and only the message is shown.
                    if (obj.optJSONObject("result")
                            .optString("resultCode").equals("1")) {
                        // Rejection marks the model with status_num "2" and acceptance with "1",
                        // so either way the row stops being pending on the next redraw.
                        if (type.equals("0")) {
                            // 拒绝
                            model.setStatus("已拒绝");
                            model.setStatus_num("2");

                        } else if (type.equals("1")) {
                            // 同意
                            model.setStatus("已接受");
                            model.setStatus_num("1");
                            if (certiFicationListener != null) {
                                certiFicationListener.CallBack();
                            }
                            // 发送广播，并保存新的姓名
                            Intent intent = new Intent("ralnotia.add.notice");
                            // A local broadcast on action "ralnotia.add.notice" with type
                            // "change_community" lets receivers in this app's process refresh
                            // after the acceptance.
                            intent.putExtra("type", "change_community");
                            LocalBroadcastManager.getInstance(mContext)
                                    .sendBroadcast(intent);
                            UserPreferences up = new UserPreferences(mContext);
                            // Saves the accepted invitee name under the preference key "name",
                            // matching the warning shown before accepting.
                            up.putString("name", model.getBeinviter());
                        }

                        // Redrawing rebuilds the row from the updated model, replacing the buttons
                        // with the status text.
                        notifyDataSetChanged();

                    }
                    String resultMessage = obj.optJSONObject("result")
                            .optString("resultMessage");
                    // The server message is toasted on every reply that parses, whether it
                    // succeeded or not.
                    ToastUtils.showShort(mContext, resultMessage);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Maps a type code to a label: "2" or "4" gives 租客, "1" or "3" gives 家人, and anything else
     * keeps the default 游客. For example, "3" returns 家人.
     */
    private String getTypeName(String type) {
        String str = "游客";
        if (type.equals("2") || type.equals("4")) {
            str = "租客";
        } else if (type.equals("3") || type.equals("1")) {
            str = "家人";
        }
        return str;
    }

    private class ViewHoler {
        TextView inivte_name, inivte_type, inivte_time, inivte_statu,
                inivte_create_time;
        LinearLayout agree_lin;
        TextView btn_agree, btn_disagree;
    }

}
