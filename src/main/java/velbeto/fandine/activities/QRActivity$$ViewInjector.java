/*
 * ButterKnife binding for the QR activity: inject finds the required view with the image id and
 * casts it into imageView, and reset sets that field back to null.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class QRActivity$$ViewInjector<T extends velbeto.fandine.activities.QRActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
  }

  @Override public void reset(T target) {
    target.imageView = null;
  }
}
