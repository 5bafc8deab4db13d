/*
 * Ties a view to its presenter type, which is handed in through setPresenter.
 */
package norravio.android.cad.base;

import android.support.annotation.NonNull;

public interface BaseView<P extends BasePresenter> {
  void setPresenter(@NonNull P presenter);
}
