/*
 * Base fragment giving subclasses shared UI helpers: toast shortcuts, a single loading dialog, and
 * an HTTP exception handler for litesuits request failures. Subclasses pass a failed request's
 * exception to mHttpExceptionHandler.handleException, which shows one fixed toast for each failure
 * category. They bracket requests with showLoadingDialog and dismissLoadingDialog. Both of those
 * methods use the dialog created in onCreate, so they must not be called before onCreate has run.
 */
package com.tellerel.chargingrattan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.exception.handler.HttpExceptionHandler;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.widget.CustomProgressDialog;

public class BaseFragment extends Fragment {
    /**
     * Each callback picks its message by failure category only (client, network or server). The
     * switch over the exception type has only a default branch, so the detailed type never changes
     * what the user sees.
     */
    protected HttpExceptionHandler mHttpExceptionHandler = new HttpExceptionHandler() {
        @Override
        protected void onClientException(HttpClientException e, ClientException clientException) {
            showShortToast(getString(R.string.client_error));
            switch (e.getExceptionType()) {
                default:
                    break;
            }
        }

        @Override
        protected void onNetException(HttpNetException e, NetException netException) {
            showShortToast(getString(R.string.check_network_connection));
            switch (e.getExceptionType()) {
                default:
                    break;
            }
        }

        @Override
        protected void onServerException(HttpServerException e, ServerException serverException, HttpStatus httpStatus) {
            showShortToast(getString(R.string.server_error));
            switch (e.getExceptionType()) {
                default:
                    break;
            }
        }
    };
    private CustomProgressDialog mLoadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The dialog is created once with an empty message. showLoadingDialog later sets the real
        // text before showing it.
        mLoadingDialog = CustomProgressDialog.createDialog(getActivity(), "", false, null);
        super.onCreate(savedInstanceState);
    }

    /**
     * 展示短吐丝
     */
    protected void showShortToast(String content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 展示短吐丝
     */
    protected void showShortToast(int stringId) {
        // Resolves the resource id through the fragment's getString before showing the toast.
        Toast.makeText(getActivity(), getString(stringId), Toast.LENGTH_SHORT).show();
    }

    /**
     * 展示长吐丝
     */
    protected void showLongToast(String content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
    }

    /**
     * 展示长吐丝
     */
    protected void showLongToast(int stringId) {
        Toast.makeText(getActivity(), getString(stringId), Toast.LENGTH_LONG).show();
    }

    /**
     * Reuses the one dialog instance, replacing its message on each call.
     */
    protected void showLoadingDialog(String text) {
        mLoadingDialog.setMessage(text);
        mLoadingDialog.show();
    }

    /**
     * Callers dismiss from both success and failure callbacks, so the dialog does not stay on
     * screen after a request ends.
     */
    protected void dismissLoadingDialog() {
        mLoadingDialog.dismiss();
    }
}
