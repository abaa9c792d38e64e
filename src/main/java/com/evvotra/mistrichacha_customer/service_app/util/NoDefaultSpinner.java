package com.evvotra.mistrichacha_customer.service_app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Spinner that starts with nothing selected and shows its prompt text until the user picks an
 * item. It does this by wrapping the adapter in a proxy and resetting the selected positions
 * through reflection.
 */
public class NoDefaultSpinner extends AppCompatSpinner {
    public NoDefaultSpinner(Context context) {
        super(context);
    }

    /*
        Calling super class constructor
     */
    public NoDefaultSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /*
       Calling super class constructor
    */
    public NoDefaultSpinner(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    /*
        method that will be called when adapter is linked with spinner
     */
    public void setAdapter(SpinnerAdapter adapter) {
        /*
            Setting a proxy of the given adapter as the spinner's adapter.
         */
        super.setAdapter(newProxy(adapter));
        /*
            calling AdapterView::setNextSelectedPositionInt method.
            AdapterView is super class of Spinner and its subclasses..
            After setting adapter to spinner this method is called to set spinners default selection. passing -1 will remove default selection of spinner
         */
        try {
            // These AdapterView methods are not public, so reflection is needed. Both the pending
            // and the current selected position are set to -1, so the spinner does not fall back
            // to item 0. Any reflection failure, such as a missing method, is rethrown unchecked.
            Method method = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            method.setAccessible(true);
            method.invoke(this, -1);


            method = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            method.setAccessible(true);
            method.invoke(this, -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
        Factory method to create proxy interface object
     */
    protected SpinnerAdapter newProxy(SpinnerAdapter obj) {
        /*
            By implementing InvocationHandler interface SpinnerAdapterProxy implements invoke method as well.
         */
        return (SpinnerAdapter) Proxy.newProxyInstance(obj.getClass().getClassLoader(), new Class[]{SpinnerAdapter.class}, new SpinnerAdapterProxy(obj));
    }

    /**
     * Proxy handler that answers getView for negative positions itself and passes every other call
     * to the wrapped adapter unchanged.
     */
    protected class SpinnerAdapterProxy implements InvocationHandler {

        /*
            original adapter object will be passed in constructor
         */
        protected SpinnerAdapter obj;
        protected Method getView;

        protected SpinnerAdapterProxy(SpinnerAdapter obj) {
            this.obj = obj;
            try {
                // Looked up once here so invoke can match the called method with equals() on every
                // call.
                this.getView = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }


        /*
            this method will be called for every method invoked on the proxied adapter;
            getView with a negative position is handled here, everything else goes to the original adapter
         */
        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            try {
                // Only getView with a position below 0 is intercepted. args[0] is unboxed, so it
                // must be a non-null Integer.
                return
                        m.equals(getView) &&
                                (Integer) (args[0]) < 0
                                ? getView((Integer) args[0], (View) args[1], (ViewGroup) args[2])
                                : m.invoke(obj, args);
            } catch (InvocationTargetException e) {
                // Rethrows the adapter's own exception instead of the reflection wrapper, so
                // callers see the same exceptions as with the unwrapped adapter.
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * method to get the view to show in spinner when no item is selected
         */
        protected View getView(int position, View convertView, ViewGroup parent) throws IllegalAccessException {
            if (position < 0) {
                // Not attached to parent (false); the spinner adds the view itself. A fresh view
                // is inflated for each call, and convertView is ignored.
                final TextView v = (TextView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(android.R.layout.simple_spinner_item, parent, false);
                v.setText(getPrompt());
                return v;
            }

            // Never reached through invoke, which only calls this method for negative positions.
            return obj.getView(position, convertView, parent);

        }

    }
}
