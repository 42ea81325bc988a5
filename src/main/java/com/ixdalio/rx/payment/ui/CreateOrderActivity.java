/*
 * Hosts order creation for one of three business kinds, named by an intent extra, by swapping
 * fragments into a single container. The course kind builds its fragment from the intent extras.
 * Both plan kinds first check a parcelled PlanOrderConfiguration and fall back to a tips fragment
 * when it is missing or invalid. Child fragments report back through the listener callbacks: a
 * payment success starts a 2-second delay on the handler, after which the waiting dialog is hidden
 * and the success fragment shown with result code 176. Fragment instances are kept in fields and
 * reused on later replacements.
 */
package com.ixdalio.rx.payment.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ixdalio.rx.payment.R;
import com.ixdalio.rx.payment.model.PlanOrderConfiguration;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.umeng.analytics.MobclickAgent;

public class CreateOrderActivity extends BaseActivity
        implements CreateOrderCourseFragment.OnCreateCourseOrderListener, OnCreateOrderListener {

    public static final String EXTRA_BUSINESS = "Business";
    public static final String EXTRA_CONFIGURATION = "Configuration";
    public static final String EXTRA_LOGIN_NAME = "LoginName";
    public static final String EXTRA_COURSE_ID = "CourseId";
    public static final String EXTRA_ORDER_PAY = "OrderPay";
    public static final int ORDER_PAY_WECHAT = 91;
    public static final int ORDER_PAY_ALIPAY = 92;
    public static final int ORDER_PAY_ACTIVATE_CARD = 93;
    public static final String BUSINESS_COURSE = "BusinessCourse";
    public static final String BUSINESS_PLAN = "BusinessPlan";
    public static final String BUSINESS_PLAN_COURSE = "BusinessPlanCourse";
    private String loginName;
    private String courseId;
    private int[] orderPay;
    private CreateOrderCourseFragment courseOrderFragment;
    private CreateOrderPlanFragment orderPlanFragment;
    private CreateOrderPlanCourseFragment orderPlanCourseFragment;
    private CreateOrderSuccessFragment orderSuccessFragment;
    private CreateOrderTipsFragment orderTipsFragment;
    /**
     * The handler is created on the thread that constructs the activity, so its callback runs on
     * that thread's looper. Every message, whatever its what, ends in the success screen.
     */
    private Handler handler = new Handler(msg -> {
        WaitingDialog.hideWaiting();
        showSuccess();
        return true;
    });

    @Override
    protected int getLayoutResId() {
        return R.layout.payment_activity_create_order;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        loginName = getIntent().getStringExtra(EXTRA_LOGIN_NAME);
        courseId = getIntent().getStringExtra(EXTRA_COURSE_ID);
        orderPay = getIntent().getIntArrayExtra(EXTRA_ORDER_PAY);

        loadBusiness(getIntent().getStringExtra(EXTRA_BUSINESS));
    }

    private void loadBusiness(String business) {
        // A missing business closes the screen before any dialog is shown, so there is nothing to
        // hide.
        if (TextUtils.isEmpty(business)) {
            finish();
            return;
        }

        // The waiting dialog is shown before the switch; the tips screen and unknown business
        // values close it.
        WaitingDialog.showWaitingOrder(this);
        switch (business) {
            case BUSINESS_COURSE:
                if (courseOrderFragment == null) {
                    courseOrderFragment = CreateOrderCourseFragment.newInstance(loginName, courseId, orderPay);
                }
                replaceFragment(courseOrderFragment);
                break;
            case BUSINESS_PLAN_COURSE:
                // Both plan kinds read the same extra but check it differently:
                // isPlanCourseArgValid here and isPlanArgValid below.
                PlanOrderConfiguration planCourseorderConfig = getIntent().getParcelableExtra(EXTRA_CONFIGURATION);
                if (planCourseorderConfig == null) {
                    // Returning right after showTips skips the title change; showTips has already
                    // hidden the waiting dialog.
                    showTips(getString(R.string.payment_label_plan_order_config_not_found));
                    return;
                }

                if (!planCourseorderConfig.isPlanCourseArgValid()) {
                    showTips(getString(R.string.payment_label_plan_order_config_not_valid));
                    return;
                }

                if (orderPlanCourseFragment == null) {
                    orderPlanCourseFragment = CreateOrderPlanCourseFragment.newInstance(planCourseorderConfig);
                }

                replaceFragment(orderPlanCourseFragment);
                setTitle(getString(R.string.payment_label_buy_course));
                break;
            case BUSINESS_PLAN:
                PlanOrderConfiguration orderConfig = getIntent().getParcelableExtra(EXTRA_CONFIGURATION);
                if (orderConfig == null) {
                    showTips(getString(R.string.payment_label_plan_order_config_not_found));
                    return;
                }

                if (!orderConfig.isPlanArgValid()) {
                    showTips(getString(R.string.payment_label_plan_order_config_not_valid));
                    return;
                }

                if (orderPlanFragment == null) {
                    orderPlanFragment = CreateOrderPlanFragment.newInstance(orderConfig);
                }

                replaceFragment(orderPlanFragment);
                setTitle(getString(R.string.payment_label_activate_train_plan));
                break;
            default:
                // An unknown business leaves the container empty and the activity open, and only
                // dismisses the dialog.
                WaitingDialog.hideWaiting();
                break;
        }
    }

    private void replaceFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the delayed success message swap fragments even after
        // onSaveInstanceState, where a plain commit would throw. The cost is that the change can
        // be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.payment_create_order_layout, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void showTips(String tips) {
        WaitingDialog.hideWaiting();
        if (orderTipsFragment == null) {
            orderTipsFragment = CreateOrderTipsFragment.newInstance(tips);
        } else {
            // A reused tips fragment gets the new text through updateTips rather than being
            // rebuilt.
            orderTipsFragment.updateTips(tips);
        }
        replaceFragment(orderTipsFragment);
    }

    @Override
    public void onPaySuccess() {
        // Each call queues its own message, so two successes within the delay show the success
        // screen twice, the second time reusing the same fragment.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onCoursePaySuccess() {
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    private void showSuccess() {
        // 176 is the result the caller receives on success; closing without success leaves the
        // default result.
        setResult(176);
        if (orderSuccessFragment == null) {
            orderSuccessFragment = CreateOrderSuccessFragment.newInstance(getIntent().getStringExtra(EXTRA_BUSINESS));
        }
        replaceFragment(orderSuccessFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end must use the same page name in both analytics services, so change
        // these strings together.
        MobclickAgent.onPageStart("创建订单页面");
        RXAnalyties.onResume(this, "创建订单页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("创建订单页面");
        RXAnalyties.onPuase(this, "创建订单页面");
    }
}
