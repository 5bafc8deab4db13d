/*
 * Presenter contract with paired subscribe and unsubscribe calls, bound to views through BaseView.
 */
package norravio.android.cad.base;

public interface BasePresenter {

    void subscribe();

    void unsubscribe();

}
