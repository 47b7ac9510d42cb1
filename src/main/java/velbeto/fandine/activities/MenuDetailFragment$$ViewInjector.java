/*
 * Binds MenuDetailFragment's titleView, priceView and mListView fields to the views with ids
 * itemName, itemPrice and listView in the given source, and clears them again in reset. Each
 * lookup goes through the ButterKnife finder's required-view and cast calls, whose description
 * strings name the field being filled.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MenuDetailFragment$$ViewInjector<T extends velbeto.fandine.activities.MenuDetailFragment> extends Object
  implements ButterKnife.Injector<T>
{

  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    View view1 = (View)finder.findRequiredView(source, R.id.itemName, "field 'titleView'");
    target.titleView = ((TextView)finder.castView(view1, R.id.itemName, "field 'titleView'"));
    View view2 = (View)finder.findRequiredView(source, R.id.itemPrice, "field 'priceView'");
    target.priceView = ((TextView)finder.castView(view2, R.id.itemPrice, "field 'priceView'"));
    View view3 = (View)finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = ((ExpandableListView)finder.castView(view3, R.id.listView, "field 'mListView'"));
  }

  /**
   * Nulls all three view fields, so the fragment keeps no reference to those views.
   */
  public void reset(T target)
  {
    target.titleView = null;
    target.priceView = null;
    target.mListView = null;
  }
}
