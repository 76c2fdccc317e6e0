/*
 * Shows the cost of cancelling an order and lets the driver confirm the cancellation. On opening,
 * the order map passed as "ItemMap" supplies the id for a cost request, and its reply fills the
 * amount and score fields. The cancel button asks for confirmation and then sends the cancel
 * request. On success it posts an empty-string EventBus event and closes the screen.
 */
package activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.MyAlertDialog;

public class OrderCancelAct extends BaseActivity implements View.OnClickListener, AsyncUtils.AsyncCallback {
    private TextView moneyTv, scoreTv;
    private ImageButton backBtn;
    private Button cancelBtn;
    /**
     * Order passed in the intent; its "id" entry identifies the order in both the cost and the
     * cancel request.
     */
    private Map itemMap;
    private MyAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ordercancel_activity);
        moneyTv = (TextView) findViewById(R.id.order_cancel_money);
        scoreTv = (TextView) findViewById(R.id.order_cancel_score);
        backBtn = (ImageButton) findViewById(R.id.back);
        cancelBtn = (Button) findViewById(R.id.order_cancel_btn);
        backBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Reads the order and requests the cancellation cost at once for its id; the reply
            // arrives in success() under CANCALCOST.
            itemMap = (Map) intent.getSerializableExtra("ItemMap");
            RequestAll.cancalcost(OrderCancelAct.this, itemMap.get("id").toString(), true, this);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.order_cancel_btn:
                // The confirmation dialog opens only when the order has a non-empty id.
                if (itemMap != null && itemMap.get("id") != null && !itemMap.get("id").toString().equals("")) {
                    getOrderCancel();
                }
                break;
        }
    }

    @Override
    public void success(int requestCode, JSONObject response) {
        switch (requestCode) {
            case RequestAll.ORDER_CANCEL://取消订单
                // optBoolean yields false when "code" is absent, so a malformed reply shows the
                // message instead of closing.
                if (response.optBoolean("code")) {
                    // Posts an empty string on the default EventBus before closing; subscribers to
                    // String events receive it.
                    EventBus.getDefault().post("");
                    finish();
                } else {
                    ShowToast(response.optString("msg"));
                }
                break;
            case RequestAll.CANCALCOST:
                try {
                    if (response != null)
                        if (response.getBoolean("code")) {
                            JSONObject js = response.getJSONObject("data");
                            // Each field is filled only if its key is present, so a missing key
                            // leaves the layout's own text; any parse error is caught and logged.
                            if (js.has("order_amout")) {
                                moneyTv.setText(js.get("order_amout").toString());
                            }
                            if (js.has("score")) {
                                scoreTv.setText(js.get("score").toString());
                            }
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Both requests report the same network error on failure.
        switch (requestCode) {
            case RequestAll.ORDER_CANCEL://取消订单
                ShowToast(getString(R.string.networkerror));
                break;
            case RequestAll.CANCALCOST:
                ShowToast(getString(R.string.networkerror));
                break;
        }

    }

    private void getOrderCancel() {
        dialog = new MyAlertDialog(this);
        dialog.setMessage(getResources().getString(R.string.cancel_order));
        dialog.setPositiveButton(getResources().getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The cancel request is sent only after confirmation; its reply arrives in
                        // success() under ORDER_CANCEL.
                        RequestAll.getOrderCancel(OrderCancelAct.this, itemMap.get("id").toString(), true, OrderCancelAct.this);

                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
