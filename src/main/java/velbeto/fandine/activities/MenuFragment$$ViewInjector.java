/*
 * Binds MenuFragment's recyclerView field to the RecyclerView with id recycler in the source
 * through the ButterKnife finder, and reset sets it back to null.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class MenuFragment$$ViewInjector<T extends velbeto.fandine.activities.MenuFragment> extends Object
  implements ButterKnife.Injector<T>
{

  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    View view = (View)finder.findRequiredView(source, R.id.recycler, "field 'recyclerView'");
    target.recyclerView = ((RecyclerView)finder.castView(view, R.id.recycler, "field 'recyclerView'"));
  }

  public void reset(T target)
  {
    target.recyclerView = null;
  }
}
