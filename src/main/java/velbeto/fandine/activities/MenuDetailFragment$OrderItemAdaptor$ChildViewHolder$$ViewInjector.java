/*
 * Fills a ChildViewHolder's checkBox, titleView and priceView fields from the views with ids
 * checkbox, choiceName and choicePrice, and reset clears them. The holder's own constructor looks
 * up the same three ids with findViewById, so either path points the fields at the same views.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MenuDetailFragment$OrderItemAdaptor$ChildViewHolder$$ViewInjector<T extends velbeto.fandine.activities.MenuDetailFragment.OrderItemAdaptor.ChildViewHolder> extends Object
  implements ButterKnife.Injector<T>
{

  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    View view1 = (View)finder.findRequiredView(source, R.id.checkbox, "field 'checkBox'");
    target.checkBox = ((CheckBox)finder.castView(view1, R.id.checkbox, "field 'checkBox'"));
    View view2 = (View)finder.findRequiredView(source, R.id.choiceName, "field 'titleView'");
    target.titleView = ((TextView)finder.castView(view2, R.id.choiceName, "field 'titleView'"));
    View view3 = (View)finder.findRequiredView(source, R.id.choicePrice, "field 'priceView'");
    target.priceView = ((TextView)finder.castView(view3, R.id.choicePrice, "field 'priceView'"));
  }

  /**
   * Drops all three view references.
   */
  public void reset(T target)
  {
    target.checkBox = null;
    target.titleView = null;
    target.priceView = null;
  }
}
