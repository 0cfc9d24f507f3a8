/*
 * Drives an order-confirmation screen. It loads the order summary, then in turn the express
 * options, the user's default card and a freight quote; each step starts from the previous
 * callback's onFinished. The quote's server total becomes lastPrice, and the two toggles subtract
 * their bean and cash-voucher amounts from it to give the displayed pay price. Changing the
 * address, express option or card fetches a new quote, and the quote's success flag decides
 * whether submission is allowed. Submitting sends the chosen ids and toggle states, then opens
 * either a payment screen or a paid-success screen.
 */
package com.caldalix.qinliangmall.ui.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Address;
import com.caldalix.qinliangmall.bean.Card;
import com.caldalix.qinliangmall.bean.Order;
import com.caldalix.qinliangmall.bean.Pay;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.adapter.ProductInnerListAdapter;
import com.caldalix.qinliangmall.ui.order.dialog.OrderExpressDialog;
import com.caldalix.qinliangmall.ui.order.itemtype.OrderMultipleItem;
import com.caldalix.qinliangmall.ui.user.UserAddressMangeActivity;
import com.caldalix.qinliangmall.ui.user.UserCardGetActivity;
import com.caldalix.qinliangmall.ui.user.dialog.UserCardDialog;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.JSONObject;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.view.PointTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_comfirm_order_detail)
public class OrderComfimActivity extends BaseActivity {
    @ViewInject(R.id.product_listView)
    private RecyclerView product_listView;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.tv_get_userName)
    private TextView tv_get_userName;
    @ViewInject(R.id.tv_get_userPhone)
    private TextView tv_get_userPhone;
    @ViewInject(R.id.tv_get_userAddss)
    private TextView tv_get_userAddss;
    @ViewInject(R.id.tv_express_way)
    private TextView tv_express_way;
    @ViewInject(R.id.toggle_button)
    private ToggleButton toggle_button;
    @ViewInject(R.id.toggle_button_money)
    private ToggleButton toggle_button_money;
    @ViewInject(R.id.tv_total_num)
    private TextView tv_total_num;
    @ViewInject(R.id.tv_total_price)
    private PointTextView tv_total_price;
    @ViewInject(R.id.tv_inner_freight)
    private TextView tv_inner_freight;
    @ViewInject(R.id.tv_freight)
    private TextView tv_freight;
    @ViewInject(R.id.tv_discount_price)
    private TextView tv_discount_price;
    @ViewInject(R.id.tv_pay_price)
    private TextView tv_pay_price;
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.tv_discount_coupon)
    private TextView tv_discount_coupon;
    @ViewInject(R.id.tv_integral)
    private TextView tv_integral;
    @ViewInject(R.id.tv_confirm_pay)
    private TextView tv_confirm_pay;
    @ViewInject(R.id.tv_rebate)
    private TextView tv_rebate;
    @ViewInject(R.id.tv_returnmoney)
    private TextView tv_returnmoney;
    private ProductInnerListAdapter adapter;
    /**
     * Order source flag read from the intent under ISIMPAY and passed unchanged to the confirm,
     * freight and submit calls.
     */
    private String isimpay;
    /**
     * Identifier read from the intent under ID and sent with those same three calls, alongside the
     * constant 1.
     */
    private String id;
    /**
     * Server total from the last successful freight quote, before any bean or voucher deduction,
     * and zero until then. getLastPayPrice derives the shown pay price from it, and the no-jump
     * success screen receives it as payTotal.
     */
    private double lastPrice;
    /**
     * Express options from the server; only the first entry is used here, to preselect eid.
     */
    private List<Pay> expressList;
    /**
     * Province of the chosen address, sent with every freight quote, so changing the address
     * requires a new quote.
     */
    private String province;
    /**
     * Id of the selected card as a string. "0" means no card, both initially and after the user
     * unchecks a card in the picker.
     */
    private String cardpay = "0";
    /**
     * Selected express id. Null or empty blocks both quoting and submission, and a successful
     * quote overwrites it with the id the server returns.
     */
    private String eid;
    /**
     * Error text from the last failed quote, shown again when submit is pressed while isAvaiable
     * is false.
     */
    private String message;
    /**
     * Chosen address id. Zero means none, which blocks quoting and submission.
     */
    private int aid;
    /**
     * True only after the latest freight quote succeeded; a failed quote sets it false and blocks
     * submission.
     */
    private boolean isAvaiable;
    /**
     * Intent extra keys that onCreate reads.
     */
    public static final String ISIMPAY = "isimpay";
    public static final String ID = "id";
    /**
     * Parsed order summary. It stays null until the confirm call parses, and the toggle listeners
     * check for that.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("确认订单");
        isimpay = getIntent().getStringExtra(ISIMPAY);
        id = getIntent().getStringExtra(ID);
        // Nested scrolling is turned off so the product list moves with its scrolling parent
        // instead of scrolling on its own.
        product_listView.setNestedScrollingEnabled(false);
        // Starts the chain confirm, then express list, then default card, then freight quote.
        getOrderConfirm();
        toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // getLastPayPrice reads the order's deduction amounts, so the listeners do nothing
                // before the order has loaded.
                if (order != null) {
                    getLastPayPrice();
                }
            }
        });

        toggle_button_money.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (order != null) {
                    getLastPayPrice();
                }
            }
        });

    }

    /**
     * Recomputes the displayed pay price from lastPrice minus whichever deductions are switched
     * on. Example: with lastPrice 100, a rebate of 5 and a voucher of 10 both on, the result is
     * 85.00. With only a rebate of 120 the result is -20, so 0.00 is shown.
     */
    private void getLastPayPrice() {
        double lastIntentPrice = lastPrice;
        //沁豆使用
        if (toggle_button.isChecked()) {
            lastIntentPrice -= order.getRebateDou();
        }
        //现金券使用
        if (toggle_button_money.isChecked()) {
            lastIntentPrice -= order.getReturnmoneyDou();
        }
        //总额扣除
        if (String.valueOf(lastIntentPrice).contains("-")) {
            tv_pay_price.setText(Utils.getMoneyFlag() + "0.00");
        } else {
            tv_pay_price.setText(Utils.getMoneyFlag() + Utils.getTwoPrice(lastIntentPrice));
        }
    }

    /**
     * Loads the order summary and fills in the address, deduction toggles, item count, prices and
     * product list, then hands on to getExpressList.
     */
    private void getOrderConfirm() {
        Api.getOrderConfirm(isimpay, 1, id, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // order is assigned before the toggles are set below, so any listener that
                    // setChecked triggers passes its null check.
                    order = new Gson().fromJson(JsonParser.filterData(result).toString(), Order.class);
                    if (order != null) {
                        Address address = order.getAddress();
                        if (address != null) {
                            aid = address.getId();
                            tv_get_userName.setText("收货人：" + address.getName());
                            tv_get_userPhone.setText(address.getPhone());
                            tv_get_userAddss.setText(address.getAddress() + address.getLocation());
                            province = address.getProvince();
                        } else {
                            tv_get_userName.setText("");
                            tv_get_userPhone.setText("");
                            tv_get_userAddss.setText("");
                            showAddressNoticeDialog();
                        }
                        String key = order.getRebate();
                        // Each toggle starts on only when its numeric deduction is nonzero.
                        // getRebate supplies the text shown, and getRebateDou the amount that
                        // getLastPayPrice subtracts.
                        if (order.getRebateDou() == 0) {
                            toggle_button.setChecked(false);
                        } else {
                            toggle_button.setChecked(true);
                        }
                        String message = "可用 " + key + " 沁豆";
                        // The amount inside the sentence is highlighted by matching its own text.
                        tv_rebate.setText(Utils.getTextHight(message, key));
                        if (order.getReturnmoneyDou() == 0) {
                            toggle_button_money.setChecked(false);
                        } else {
                            toggle_button_money.setChecked(true);
                        }
                        String money = order.getReturnmoney();
                        String messageMoneey = "可用 " + money + " 现金券";
                        tv_returnmoney.setText(Utils.getTextHight(messageMoneey, money));
                        tv_total_num.setText("共" + order.getTotalCount() + "件商品");
                        tv_total_price.setPrice(order.getTotalPrice());
                        // Set after the toggles, so it replaces any price the toggle listeners
                        // wrote. A successful freight quote later replaces it with the deducted
                        // amount.
                        tv_pay_price.setText(Utils.getMoneyFlag() + order.getTotalPrice());
                        // A new adapter and layout manager are created on each load, so earlier
                        // product rows are dropped.
                        adapter = new ProductInnerListAdapter(context, new ArrayList<MultiItemEntity>());
                        product_listView.setLayoutManager(new LinearLayoutManager(OrderComfimActivity.this));
                        product_listView.setAdapter(adapter);
                        if (order.getList() != null && order.getList().size() > 0) {
                            List<MultiItemEntity> list = new ArrayList<MultiItemEntity>();
                            for (Product product : order.getList()) {
                                // Every product is wrapped as the same item type, TYPE_ORDER_4,
                                // for the multi-type adapter.
                                list.add(new OrderMultipleItem(OrderMultipleItem.TYPE_ORDER_4, product));
                            }
                            adapter.setNewData(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The next step runs from onFinished, not onSuccess, so a parse failure caught
                // above does not stop the chain.
                getExpressList();
            }
        });
    }


    private void getExpressList() {
        Api.getExpressList(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    expressList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Pay>>() {
                    }.getType());
                    if (expressList != null && expressList.size() > 0) {
                        // Preselects the first express option; its id lets getOrderFreight run
                        // once an address exists.
                        tv_express_way.setText(expressList.get(0).getName());
                        eid = expressList.get(0).getId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Continues the chain with the card lookup, which then requests the quote.
                getUserDefaultCardPay();
            }
        });
    }

    /**
     * Shows a prompt that cannot be cancelled and reuses the delete-notice layout. Its confirm
     * button opens the address manager in choose mode under request code 1, and onActivityResult
     * handles the result.
     */
    private void showAddressNoticeDialog() {
        final AlertDialog customizeDialog = new AlertDialog.Builder(this).create();
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_notice, null);
        customizeDialog.setCancelable(false);
        TextView dialog_message = (TextView) customView.findViewById(R.id.dialog_message);
        TextView tv_cancle = (TextView) customView.findViewById(R.id.tv_cancle);
        TextView tv_delete = (TextView) customView.findViewById(R.id.tv_accounts);
        dialog_message.setText("您还没有收货地址哦，赶快去设置一个吧！");
        tv_cancle.setText("取消");
        tv_delete.setText("去设置");
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeDialog.dismiss();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeDialog.dismiss();
                Intent intent = new Intent(context, UserAddressMangeActivity.class);
                intent.putExtra("isChooseAddress", true);
                startActivityForResult(intent, 1);
            }
        });
        customizeDialog.setView(customView);
        customizeDialog.show();
    }

    /**
     * Requests a freight quote for the current express id, province and card. On success the
     * server total goes into lastPrice and the toggle deductions are applied again; on failure the
     * message is stored and submission is blocked. Nothing happens until both an address and an
     * express option are chosen.
     */
    private void getOrderFreight() {
        if (aid > 0 && !TextUtils.isEmpty(eid)) {
            // The loading overlay is shown for the request and hidden in onFinished.
            loading_layout.setVisibility(View.VISIBLE);
            Api.getOrderFreight(isimpay, 1, id, eid, province, cardpay, new CallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        // The data object is extracted before the success check and is read only
                        // in the success branch.
                        JSONObject object = JsonParser.filterData(result);
                        if (JsonParser.getResult(result).isSuccess()) {
                            isAvaiable = true;
                            // eid and its label follow the express option the server quoted, which
                            // can replace the one the user picked.
                            eid = object.getString("id");
                            tv_express_way.setText(object.getString("name"));
                            double freight = object.getDouble("freight");
                            double discount = object.getDouble("discount");
                            double totalPrice = object.getDouble("totalPrice");
                            String integral = object.getString("integral");
                            tv_integral.setText("本单可获取" + integral + "积分");
                            tv_inner_freight.setText("（含运费" + Utils.getMoneyFlag() + Utils.getTwoPrice(freight) + "元)");
                            tv_freight.setText(Utils.getMoneyFlag() + Utils.getTwoPrice(freight));
                            if (order != null) {
                                add(String.valueOf(order.getTotalPrice()), freight);
                            }
                            tv_discount_price.setText("已优惠: " + Utils.getMoneyFlag() + Utils.getTwoPrice(discount));
                            // The headline total shows the server total rounded to cents, before
                            // deductions.
                            tv_total_price.setPrice(Utils.getTwoPrice(totalPrice));
                            tv_pay_price.setText(Utils.getMoneyFlag() + Utils.getTwoPrice(totalPrice));
                            // Stored before getLastPayPrice runs, so the deductions apply to the
                            // new total; the line above shows the undeducted total only until
                            // then.
                            lastPrice = totalPrice;
                            getLastPayPrice();

                        } else {
                            isAvaiable = false;
                            message = JsonParser.getResult(result).getMsg();
                            showToast(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    loading_layout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Formats with two decimals, e.g. 3.456 becomes "3.46". String.format uses the default locale,
     * so the decimal separator follows it.
     */
    public String getPrice(double price) {
        return TextUtils.isEmpty(String.valueOf(price)) ? "0.00" : String.format("%.2f", price);
    }

    /**
     * Single click handler that the xUtils Event annotation binds to the five listed view ids.
     */
    @Event(value = {R.id.iv_back, R.id.rel_adds_info, R.id.tv_confirm_pay, R.id.tv_discount_coupon, R.id.tv_express_way})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rel_adds_info:
                Intent intent = new Intent(context, UserAddressMangeActivity.class);
                intent.putExtra("isChooseAddress", true);
                // Uses the same request code 1 as the no-address prompt, so onActivityResult
                // handles both entry points alike.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_confirm_pay:
                getOrderSubmit();
                break;
            case R.id.tv_discount_coupon:
                getUserCardPay();
                break;
            case R.id.tv_express_way:
                // The dialog passes back the tapped view, whose tag holds the chosen Pay. Choosing
                // an option fetches a new quote.
                OpenHandler.openExpressWay(context, new OrderExpressDialog.MyDialogListener() {
                    @Override
                    public void onClick(View view) {
                        Pay pay = (Pay) view.getTag();
                        tv_express_way.setText(pay.getName());
                        eid = pay.getId();
                        getOrderFreight();
                    }
                });
                break;
        }
    }

    /**
     * Preselects the card with the largest numeric id, then continues to getOrderFreight so the
     * first quote includes it. Example: ids "3", "12" and "7" select 12. A non-numeric id makes
     * Integer.valueOf throw; the catch prints it and cardpay keeps its previous value.
     */
    private void getUserDefaultCardPay() {
        Api.getUserCardPay("1", new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<Card> cardList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Card>>() {
                    }.getType());
                    if (cardList != null && cardList.size() > 0) {
                        // Because the search starts at 0, negative ids are never chosen; if no id
                        // is positive, only a card with id 0 can match below.
                        int maxId = 0;
                        for (Card card : cardList) {
                            int id = Integer.valueOf(card.getId());
                            if (id > maxId) {
                                maxId = id;
                            }
                        }
                        // If several cards share the largest id, each match overwrites the
                        // previous one, so the last of them in the list wins.
                        for (Card card : cardList) {
                            if (Integer.valueOf(card.getId()) == maxId) {
                                cardpay = card.getId();
                                tv_discount_coupon.setText(card.getName());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The quote is requested from onFinished, so it runs even when no card was found
                // or parsing failed.
                getOrderFreight();
            }
        });
    }


    /**
     * Fetches the user's cards on demand. With none, it offers the card-claim prompt; otherwise it
     * opens the picker with the current cardpay marked.
     */
    private void getUserCardPay() {
        Api.getUserCardPay("1", new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<Card> cardList = new Gson().fromJson(JsonParser.getGsonListJson(result), new TypeToken<List<Card>>() {
                    }.getType());
                    if (cardList != null && cardList.size() != 0) {
                        OpenHandler.openUserCard(context, cardpay, new UserCardDialog.MyDialogListener() {
                            @Override
                            public void onClick(Card card) {
                                // A null card from the picker changes nothing and fetches no new
                                // quote.
                                if (card != null) {
                                    // A checked card becomes the selection; an unchecked one
                                    // resets it to "0" and clears the label. Either way a new
                                    // quote is fetched so the totals reflect the change.
                                    if (card.isCheck()) {
                                        cardpay = card.getId();
                                        tv_discount_coupon.setText(card.getName());
                                    } else {
                                        cardpay = "0";
                                        tv_discount_coupon.setText("");
                                    }
                                    getOrderFreight();
                                }
                            }
                        });

                    } else {
                        showCardNoticeDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same layout as the address prompt, and it cannot be cancelled either. Its confirm
     * button opens the card-claim screen without waiting for a result, so nothing here refreshes
     * on return.
     */
    private void showCardNoticeDialog() {
        final AlertDialog customizeDialog = new AlertDialog.Builder(this).create();
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_notice, null);
        customizeDialog.setCancelable(false);
        TextView dialog_message = (TextView) customView.findViewById(R.id.dialog_message);
        TextView tv_cancle = (TextView) customView.findViewById(R.id.tv_cancle);
        TextView tv_delete = (TextView) customView.findViewById(R.id.tv_accounts);
        dialog_message.setText("您当前没有可使用的卡券，是否前往我的卡包购买领取？");
        tv_cancle.setText("取消");
        tv_delete.setText("领取");
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeDialog.dismiss();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeDialog.dismiss();
                Intent intent = new Intent(context, UserCardGetActivity.class);
                startActivity(intent);
            }
        });
        customizeDialog.setView(customView);
        customizeDialog.show();
    }

    /**
     * Rounds both operands to 2 decimals, half-up, before adding. The double is taken as it
     * prints. For example, "12.345" becomes 12.35, and 0.125 becomes 0.13, so the sum is "12.48".
     */
    public static String add(String v1, double v2) {
        BigDecimal b1 = new BigDecimal(v1).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal b2 = BigDecimal.valueOf(v2).setScale(2, BigDecimal.ROUND_HALF_UP);
        // The sum keeps scale 2, so the text has exactly two decimals, e.g. "12.48" rather than
        // "12.480".
        return b1.add(b2).toString();
    }

    /**
     * Handles the address chooser from either entry point. It stores the new id and province,
     * refreshes the labels and fetches a new quote, because freight depends on the province.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Address address = (Address) data.getSerializableExtra("address");
            if (address != null) {
                aid = address.getId();
                province = address.getProvince();
                tv_get_userName.setText("收货人：" + address.getName());
                tv_get_userPhone.setText(address.getPhone());
                tv_get_userAddss.setText(address.getAddress() + address.getLocation());
                getOrderFreight();
            }
        }
    }

    /**
     * Submits only when an address and an express option exist and the latest quote succeeded. The
     * confirm button stays unclickable from the call until onFinished, so repeated taps cannot
     * send a second submission while one is pending.
     */
    private void getOrderSubmit() {
        if (aid > 0 && !TextUtils.isEmpty(eid)) {
            if (!isAvaiable) {
                showToast(message);
            } else {
                tv_confirm_pay.setClickable(false);
                // Sends the toggle states and card id rather than the displayed pay price.
                Api.getOrderSubmit(isimpay, 1, id, aid, eid, toggle_button.isChecked(), toggle_button_money.isChecked(), cardpay, new CallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            if (JsonParser.getResult(result).isSuccess()) {
                                // When isJump is true, the MSG_SHOP_CAR event is posted and the
                                // payment screen opens with the new order id. An empty order id
                                // leaves this screen open.
                                boolean isJump = JsonParser.filterData(result).getBoolean("isJump");
                                if (isJump) {
                                    EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_SHOP_CAR));
                                    String orderid = JsonParser.filterData(result).getString("orderid");
                                    if (!TextUtils.isEmpty(orderid)) {
                                        Intent intent = new Intent(context, PayComfimActivity.class);
                                        intent.putExtra("orderid", orderid);
                                        context.startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    // Otherwise the success screen opens directly, with payTotal
                                    // taken from lastPrice, the quote total before toggle
                                    // deductions.
                                    Intent intent = new Intent(context, OrderPaySucActivity.class);
                                    intent.putExtra("isIntegral", false);
                                    intent.putExtra("payTotal", lastPrice);
                                    context.startActivity(intent);
                                    finish();
                                }
                            } else {
                                showToast(JsonParser.getResult(result).getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        tv_confirm_pay.setClickable(true);
                    }
                });
            }
        } else {
            // This branch is reached when aid is zero or no express id is set, for example when
            // the user never chose an address.
            showToast("收货人地址或配送方式不能为空");
        }
    }


}
