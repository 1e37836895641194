/*
 * Lists service groups loaded from the server and lets the user either dial a consult number or
 * open the booking screen for an item. onCreate requests the list, and servicesHandler rebuilds
 * the whole view tree from the reply, one inflated group per ServiceGroupInfo and one row per
 * item. When a booking screen returns an order id, that id is passed on to this screen's caller as
 * its own OK result and the screen closes.
 */
package info.mivirel.kcdhrss.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.ServiceGroupInfo;
import info.mivirel.kcdhrss.models.ServiceItemInfo;
import info.mivirel.kcdhrss.net.GetServicesResponseInfo;

import java.util.LinkedList;

public class ServiceItemsActivity extends BaseActivity {
    private ImageButton btnBack;
    /**
     * Holds the group views; it is cleared and refilled on every reply.
     */
    public LinearLayout serviceItems;

    private LinkedList<ServiceGroupInfo> serviceInfos;

    /**
     * Used both as the request code for ServiceItemActivity and as the last argument to
     * GetServices.
     */
    private final int SubmitServiceItem = 0X01;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_items);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        serviceItems = (LinearLayout) findViewById(R.id.serviceItems);

        NetHelper.GetServices(servicesHandler, SubmitServiceItem);
    }

    private Handler servicesHandler = new Handler() {
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            GetServicesResponseInfo data = JSONHelper.parseObject(json, GetServicesResponseInfo.class);
            serviceInfos = data.getData();

            // Old groups are cleared first so a repeated reply does not add them twice.
            serviceItems.removeAllViews();

            for (final ServiceGroupInfo groupInfo : serviceInfos) {
                LayoutInflater inflater = LayoutInflater.from(getBaseContext());
                LinearLayout serviceGroup = (LinearLayout)inflater.inflate(R.layout.service_group, null);
                LinearLayout groupNameContainer = (LinearLayout) serviceGroup.findViewById(R.id.groupNameContainer);
                TextView groupName = (TextView) serviceGroup.findViewById(R.id.groupName);
                LinearLayout groupItems = (LinearLayout) serviceGroup.findViewById(R.id.groupItems);
                // A group with no name hides its header and shows only its items.
                if (groupInfo.getGroupName() == null) {
                    groupNameContainer.setVisibility(View.GONE);
                    groupName.setText("");
                } else {
                    groupNameContainer.setVisibility(View.VISIBLE);
                    groupName.setText(groupInfo.getGroupName());
                }
                for (final ServiceItemInfo itemInfo : groupInfo.getItems()) {
                    LinearLayout serviceItem = (LinearLayout)inflater.inflate(R.layout.service_item, null);
                    TextView itemName = (TextView) serviceItem.findViewById(R.id.itemName);
                    itemName.setText(itemInfo.getTitle());
                    TextView itemPrice = (TextView) serviceItem.findViewById(R.id.itemPrice);
                    // A zero price is shown as "--"; other prices go through AppConfig.intFormat.
                    if (itemInfo.getPrice() == 0) {
                        itemPrice.setText("--");
                    } else {
                        itemPrice.setText(AppConfig.intFormat.format(itemInfo.getPrice()));
                    }
                    LinearLayout itemAction = (LinearLayout) serviceItem.findViewById(R.id.itemAction);
                    ImageView actionIcon = (ImageView) itemAction.findViewById(R.id.actionIcon);
                    TextView actionName = (TextView) itemAction.findViewById(R.id.actionName);

                    // The item type picks the action: "咨询" dials the number held in the item's
                    // data, "办理" opens ServiceItemActivity for the item's id. For any other type
                    // no icon, label or listener is set on the action.
                    if ("咨询".equals(itemInfo.getType())) {
                        actionIcon.setImageResource(R.drawable.icon_phone);
                        actionName.setText(itemInfo.getType());
                        itemAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_DIAL only opens the dialer with the number filled in; it
                                // does not place the call itself.
                                Uri uri = Uri.parse("tel:" + itemInfo.getData());
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_DIAL);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    } else if ("办理".equals(itemInfo.getType())) {
                        actionIcon.setImageResource(R.drawable.icon_clock);
                        actionName.setText(itemInfo.getType());
                        itemAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getBaseContext(), ServiceItemActivity.class);
                                intent.putExtra("Id", itemInfo.getId());
                                // Started for a result so that a successful submission there can
                                // close this screen too.
                                startActivityForResult(intent, SubmitServiceItem);
                            }
                        });
                    }
                    groupItems.addView(serviceItem);
                }
                serviceItems.addView(serviceGroup);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ServicesActivityResult", "requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SubmitServiceItem: {
                    // Zero means no order id came back, and this screen then stays open.
                    int orderId = data.getIntExtra("OrderId", 0);
                    if (orderId != 0) {
                        Intent intent = new Intent();
                        intent.putExtra("OrderId", orderId);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    break;
                }
            }
        }
        // Results with other request codes or without RESULT_OK are passed to the base class
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
