/*
 * Drives the plan purchase flow through real activities under Robolectric and checks the orders
 * held by the stub server's OrderModule. Every test signs in as one login. plan() opens the first
 * plan's detail from the plan list, and planOrder() presses its purchase gate. planOrder() returns
 * CreateOrderActivity only once the server-made order number shows. The tests then pay with Alipay
 * or an activation card, leave before the order exists, or reach the orders from the home feed,
 * and compare the screens with what the module stored.
 */
package com.ixdalio.rx

import android.app.*
import android.content.DialogInterface
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.ixdalio.planmodulekotlin.activity.*
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.payment.R
import com.ixdalio.rx.payment.ui.*
import com.ixdalio.rx.utils.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stubserver.OrderModule
import com.ixdalio.planmodulekotlin.R as P

/** A plan's order paid (or not) with Alipay or an activation card; my orders. */
@RunWith(AppTestRunner::class)
class OrderTest {
    private val login = "zhangsan_work"
    /**
     * A getter rather than a stored value, so every use asks OrderModule.current() again instead
     * of keeping the instance seen at construction.
     */
    private val orders get() = OrderModule.current()

    @Before
    fun signIn() {
        // Runs before each test; the assertions later look orders up by this same login.
        signInAs(login)
    }

    /** The detail of plan-1, not bought yet. */
    private fun plan(): PlanDetailActivity {
        val plans = Robolectric.buildActivity(PlanListActivity::class.java).setup().get()
        val list = plans.findViewById<RecyclerView>(P.id.recyclerView_plan)
        // The list must hold exactly two plans; row 0 is the plan the card test later finds paid
        // as plan-1.
        waitFor("the plans") { list.adapter?.itemCount == 2 }
        row(list, 0).performClick()
        // The detail is returned only after planInfo is set, so callers can press the purchase
        // gate straight away.
        return next(plans, PlanDetailActivity::class.java).also { waitFor("the plan") { it.planInfo != null } }
    }

    /** The plan's purchase gate opens order creation; the order is created on the server. */
    private fun planOrder(): CreateOrderActivity {
        val detail = plan()
        // not_activate is the purchase gate shown while the plan is unbought; the paid test checks
        // it becomes GONE.
        detail.findViewById<View>(P.id.not_activate).performClick()
        // A missing view or text keeps the condition false, so this goes on only after the
        // server's order number has arrived.
        return next(detail, CreateOrderActivity::class.java).also { waitFor("the order") { it.findViewById<TextView>(R.id.payment_order_number)?.text?.isNotEmpty() == true } }
    }

    @Test
    fun planOrderPaidWithAlipayStaysUnpaidUntilThePlatformConfirms() {
        val order = planOrder()
        // Choosing the Alipay row turns the buy button's label into a pay-now label with the
        // 200.00 price.
        order.findViewById<View>(R.id.payment_bottom_sheet_alipay_layout).performClick()
        assertEquals("立即支付 ¥200.00", order.findViewById<TextView>(R.id.payment_buy).text.toString())
        order.findViewById<View>(R.id.payment_buy).performClick()
        // The Alipay attempt ends with the payment-failed toast, but the attempt is still recorded
        // on the order.
        waitFor("the stand-in's answer") { ShadowToast.getTextOfLatestToast() == "支付失败" }
        val stored = orders.orders(login).single()
        // Pairing the attempt list with the status lets one assertion check both: exactly one
        // alipay attempt and the order still UNPAID.
        assertEquals(listOf("alipay") to OrderModule.UNPAID, stored.payAttempts to stored.status)
        // pay returns true when the module accepts the order; paying it here plays the platform's
        // notification.
        assertTrue(orders.pay(stored.id)) // the pay platform's notification: now the plan is bought
        // A fresh detail screen hides the gate, so the bought state comes from the server and not
        // from the failed attempt.
        plan().let { waitFor("the gate to go") { it.findViewById<View>(P.id.not_activate).visibility == View.GONE } }
    }

    @Test
    fun leavingBeforeThePlanOrderIsCreatedIsHarmless() {
        val answer = java.util.concurrent.CountDownLatch(1)
        // The reply to the plan order creation request blocks on this latch for at most ten
        // seconds and then returns null.
        server.first("POST", "pay.example/payment/create_plan_order") { answer.await(10, java.util.concurrent.TimeUnit.SECONDS); null }
        val detail = plan()
        detail.findViewById<View>(P.id.not_activate).performClick()
        waitFor("the order screen") { shadowOf(detail).peekNextStartedActivity() != null }
        // The order screen is built from the intent the detail started and taken through setup,
        // pause, stop and destroy while creation is still held.
        Robolectric.buildActivity(CreateOrderActivity::class.java, shadowOf(detail).nextStartedActivity).setup().pause().stop().destroy()
        // Releasing the latch lets the held reply go out only after the screen is destroyed.
        answer.countDown()
        // The order is stored on the server even though the screen that asked for it is gone.
        waitFor("the order") { orders.orders(login).isNotEmpty() }
        settle(500) // its answer reaches the screen that is gone
    }

    @Test
    fun activationCardPaysThePlanOnce() {
        // One card, number card-1 with password pw-1, exists before the order is made.
        orders.cards.add(JsonObject().apply { addProperty("no", "card-1"); addProperty("password", "pw-1") })
        val order = planOrder()
        order.findViewById<View>(R.id.payment_bottom_sheet_activate_card_layout).performClick()
        order.findViewById<View>(R.id.payment_buy).performClick()
        // With the card row chosen, buy opens ActivateCardPayActivity instead of paying in place.
        val card = next(order, ActivateCardPayActivity::class.java)
        // Fills both fields on the given card screen and presses its buy button; used for the
        // wrong password, the right one and the spent card.
        fun enter(on: ActivateCardPayActivity, pass: String) {
            on.findViewById<TextInputLayout>(R.id.payment_card_number).editText!!.setText("card-1")
            on.findViewById<TextInputLayout>(R.id.payment_activation_code).editText!!.setText(pass)
            on.findViewById<View>(R.id.payment_buy).performClick()
        }
        enter(card, "wrong")
        // The wrong password is refused with a toast and leaves the card unused, so the next entry
        // can still succeed.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast()?.contains("激活卡号或激活码错误") == true }
        enter(card, "pw-1")
        // The card screen finishing marks a successful activation.
        waitFor("the activation") { card.isFinishing }
        assertTrue(orders.hasPaid(login, "plan", "plan-1"))
        // Delivers the card screen's result code to the order screen by hand, which then shows its
        // success page.
        shadowOf(order).receiveResult(card.intent, shadowOf(card).resultCode, null)
        waitFor("the success page") { order.findViewById<View>(R.id.payment_pay_success_view_plan_layout)?.visibility == View.VISIBLE }
        // a card used once is spent
        val again = Robolectric.buildActivity(ActivateCardPayActivity::class.java, card.intent).setup().get()
        enter(again, "pw-1")
        // The same right password on a second screen is now refused as already used, so one card
        // pays one order.
        waitFor("the spent card's refusal") { ShadowToast.getTextOfLatestToast()?.contains("该激活卡已使用") == true }
    }

    @Test
    fun myOrdersFromTheHomeFeedArePaidAgainAndCancelled() {
        // Creates one unpaid order that the home feed's orders entry should list.
        planOrder()
        val first = orders.orders(login).single()
        // These preferences are written before MainActivity is built.
        PreferenceUtils(RuntimeEnvironment.getApplication()).run { saveProtocol(true); saveLastVersion(1016) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val feed = main.findViewById<RecyclerView>(com.ixdalio.qx.R.id.recycler_view)
        // Collects every TextView's text under a view, depth first; other leaf views add nothing.
        fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())
        // The orders action is the feed child whose only text is the my-orders label.
        fun action() = (0 until feed.childCount).map { feed.getChildAt(it) }.firstOrNull { texts(it) == listOf("我的订单") }
        // row(feed, 0) must also exist, so the feed has laid out children before action() searches
        // them.
        waitFor("the home feed's order action") { (feed.adapter?.itemCount ?: 0) > 0 && row(feed, 0) != null && action() != null }
        action()!!.performClick()
        // The first list is used as the unpaid one, and at the end the pair is destructured as
        // unpaid then paid.
        fun lists(screen: UserOrderActivity) = screen.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>()
            .map { it.requireView().findViewById<RecyclerView>(R.id.payment_list) }
        val screen = next(main, UserOrderActivity::class.java)
        val unpaid = lists(screen).first()
        waitFor("the unpaid order") { unpaid.adapter?.itemCount == 1 }
        // paid again with Alipay (its stand-in answers unpaid), then cancelled after the confirmation
        row(unpaid, 0).findViewById<View>(R.id.payment_item_pay).performClick()
        waitFor("the pay sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        // The pay sheet opened from the list shows the card row as well as Alipay.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.payment_bottom_sheet_card_layout).visibility)
        sheet.findViewById<View>(R.id.payment_bottom_sheet_alipay_layout).performClick()
        waitFor("the stand-in's answer") { ShadowToast.getTextOfLatestToast() == "支付失败" }
        // first was read before paying, and the attempt shows on that same stored object.
        assertEquals(listOf("alipay"), first.payAttempts)
        row(unpaid, 0).findViewById<View>(R.id.payment_item_cancel).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The confirmation's negative button is the one that cancels; after it the unpaid list is
        // empty.
        waitFor("the list without it") { unpaid.adapter?.itemCount == 0 }
        assertEquals(OrderModule.CANCELLED, first.status)
        // a cancelled order stays cancelled: the plan's gate makes a new order, and only that one can be paid
        planOrder()
        // Pressing the gate again makes a new order, the last one stored, with a different id.
        val second = orders.orders(login).last().also { assertNotEquals(first.id, it.id) }
        // pay refuses the cancelled order and accepts only the new one.
        assertFalse(orders.pay(first.id))
        assertTrue(orders.pay(second.id))
        // A fresh UserOrderActivity from the same intent reloads both lists after the payment.
        val (unpaid2, paid2) = lists(Robolectric.buildActivity(UserOrderActivity::class.java, screen.intent).setup().get())
        waitFor("the paid order") { paid2.adapter?.itemCount == 1 }
        // With no unpaid orders, the unpaid list is hidden as well as empty.
        waitFor("no unpaid order") { unpaid2.visibility == View.GONE && unpaid2.adapter?.itemCount == 0 }
    }
}
