/*
 * Opens the detail of one service ticket whose id comes in the "TicketId" extra. onCreate passes
 * that id to NetHelper.GetServiceDetail. When that reply parses and carries data,
 * serviceDetailHandler requests the KF5 ticket with the same id, and ticketHandler stores the
 * parsed ticket in curTicket and logs it as JSON. The ticket request is made only from the order
 * reply's handler, so it always follows that reply.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.KF5TicketInfo;
import info.mivirel.kcdhrss.models.OrderInfo;
import info.mivirel.kcdhrss.net.GetKF5TicketInfoResponse;
import info.mivirel.kcdhrss.net.GetOrderResponseInfo;

public class ServiceDetailActivity extends BaseActivity {

    private int ticketId = 0;
    private ImageButton btnBack;
    private KF5TicketInfo curTicket= null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // A missing extra gives an id of 0, which is still passed to GetServiceDetail.
        ticketId = intent.getIntExtra("TicketId", 0);
        Log.d("Test", ""+ticketId);
        NetHelper.GetServiceDetail(ticketId, serviceDetailHandler, 1);

    }

    private Handler ticketHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The concatenation turns a null obj into the text "null" rather than a null reference
            // before parsing.
            String json = ""+msg.obj;
            GetKF5TicketInfoResponse response = JSONHelper.parseObject(json,GetKF5TicketInfoResponse.class);
            if(response!=null){
                curTicket = response.getTicket();
                if(curTicket!=null){
                    Log.d("TicketInfo",JSONHelper.toJSON(curTicket));
                }
            }
            super.handleMessage(msg);
        }
    };

    private Handler serviceDetailHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json = ""+msg.obj;
            GetOrderResponseInfo responseInfo = JSONHelper.parseObject(json,GetOrderResponseInfo.class);
            OrderInfo orderInfo = null;
            if(responseInfo!=null){
                orderInfo = responseInfo.getData();
                Log.d("OrderInfo",JSONHelper.toJSON(orderInfo));
            }
            // The ticket is fetched only when the order reply parsed and held data; otherwise
            // nothing more happens.
            if(orderInfo!=null){
                NetHelper.KF5TicketGet(ticketId,ticketHandler, 1);
            }
            super.handleMessage(msg);
        }
    };
}
