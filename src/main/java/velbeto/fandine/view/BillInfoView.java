/*
 * Shows the price breakdown of one Order as formatted amounts in the views of view_bill_info. The
 * constructors inflate that layout into this LinearLayout and inject the views. bind stores the
 * order, and update derives the intermediate lines (after discount, after tax, additional saving)
 * from it and writes every field. The total itself comes from PaymentUtil.getTotal. update reads
 * mData without a null check, so bind must run first.
 */
package velbeto.fandine.view;

import velbeto.fandine.R;
import velbeto.fandine.basis.model.order.Order;
import velbeto.fandine.model.IViewBinder;
import velbeto.fandine.network.ConstantsNetwork;
import velbeto.fandine.utils.PaymentUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class BillInfoView extends LinearLayout implements IViewBinder<Order> {

  @InjectView(R.id.subTotal)
  TextView subTotalView;

  @InjectView(R.id.firstTimeDiscount)
  TextView firstTimeDiscountView;

  @InjectView(R.id.firstTimeDiscountValue)
  TextView firstTimeDiscountValueView;

  @InjectView(R.id.afterDiscount)
  TextView afterDiscountView;

  @InjectView(R.id.tax)
  TextView taxView;

  @InjectView(R.id.afterTax)
  TextView afterTaxView;

  @InjectView(R.id.labelTip)
  TextView tipLabelView;
  @InjectView(R.id.tip)
  TextView tipView;

  @InjectView(R.id.blueDollar)
  TextView blueDollarView;

  @InjectView(R.id.goldDollar)
  TextView goldDollarView;

  @InjectView(R.id.additionalSaving)
  TextView additionalSavingView;

  @InjectView(R.id.total)
  TextView totalView;

  /**
   * Order last passed to bind; null until then.
   */
  Order mData;

  /**
   * Two decimals, applied through String.format with the default locale, so the decimal separator
   * follows the device locale.
   */
  static final String MONEY_FORMAT = "%.2f";

  public BillInfoView(Context context) {
    this(context, null);
  }

  public BillInfoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BillInfoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Inflating must come before injection, since ButterKnife.inject looks the views up among the
    // children this call adds.
    inflate(context, R.layout.view_bill_info, this);
    ButterKnife.inject(this);
  }

  @Override
  public void bind(Order data) {
    mData = data;
    update();
  }

  @Override
  public void update() {
    // The fraction is scaled to a percentage for the string resource, so a discount of 0.1 is
    // passed as 10.0.
    firstTimeDiscountView.setText(
        getContext()
            .getString(R.string.mycart_firsttime_discount,
                mData.getFirstTimeDiscount() * 100.0)
    );
    subTotalView.setText(formatFloat(mData.getSubTotal().getAmount()));
    firstTimeDiscountValueView.setText(formatFloat(mData.getFirstTimeDiscountValue()));
    // The discount value is added, not subtracted: a sub total of 20.00 and a value of -2.00 give
    // 18.00, and a tax of 1.44 then gives 19.44.
    double afterDiscount = mData.getSubTotal().getAmount()
                           + mData.getFirstTimeDiscountValue();
    afterDiscountView.setText(formatFloat(afterDiscount));
    taxView.setText(formatFloat(mData.getTotalTax().getAmount()));
    double afterTax = afterDiscount + mData.getTotalTax().getAmount();
    afterTaxView.setText(formatFloat(afterTax));
    // The same flag both hides the tip rows and is passed to PaymentUtil.getTotal, so the shown
    // rows and the displayed total depend on one check.
    boolean china = ConstantsNetwork.getCountryCode().equals("86");
    if (china) {
      tipLabelView.setVisibility(GONE);
      tipView.setVisibility(GONE);
    } else {
      tipLabelView.setVisibility(VISIBLE);
      tipView.setVisibility(VISIBLE);
      tipView.setText(formatFloat(mData.getTip()));
    }
    blueDollarView.setText(formatFloat(mData.getMyBlueDollars()));
    goldDollarView.setText(formatFloat(mData.getMyGoldDollars()));
    // Difference of two order values; with other at 5.00 and due at 3.50 it shows 1.50.
    double additionalSaving = mData.getBlueDollarOther() - mData.getBlueDollarDue();
    additionalSavingView.setText(formatFloat(additionalSaving));
    final double total = PaymentUtil.getTotal(mData, china);
    totalView.setText(formatFloat(total));
  }

  public Order getData() {
    return mData;
  }

  String formatFloat(double value) {
    return String.format(MONEY_FORMAT, value);
  }
}
