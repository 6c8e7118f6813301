/*
 * Handles a browse result from a device source callback. When the result does not report success,
 * it maps the trimmed markSearch code to a message, shows that message as a toast, restores the
 * host pager's indicator and swiping, and puts a fresh PandoraLoginFragment into R.id.vfrag.
 * Results that report success are ignored, and errors do nothing.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.service.DeviceController;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

class LoginResultHandler implements DeviceController.PandoraSourceCallback {
    /**
     * The login fragment whose activity receives the toast, the pager changes and the fragment
     * replacement.
     */
    final PandoraLoginFragment owner;

    LoginResultHandler(PandoraLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onBrowseResult(final SourceItemPandora result) {
        if (!result.isSuccess()) {
            // Zero means no message: any code other than "1" to "6" leaves it at zero, so no toast
            // is shown.
            int res = 0;
            // Trimming lets a code with surrounding spaces, such as " 3", still match; markSearch
            // must be non-null here.
            String mark = result.markSearch.trim();
            if (mark.equals("1")) {
                res = R.string.Success;
            } else if (mark.equals("2")) {
                res = R.string.Failed;
            } else if (mark.equals("3")) {
                res = R.string.Wrong_email_address_or_password;
            } else if (mark.equals("4")) {
                res = R.string.Internal_error;
            } else if (mark.equals("5")) {
                res = R.string.Pandora_is_not_available_in_your_country__Set_up_a_control_proxy;
            } else if (mark.equals("6")) {
                res = R.string.Invalid_Pandora_login;
            }

            if (res != 0) {
                WAApplication.instance.showToast(owner.getActivity(), true, WAApplication.instance.getString(res));
            }

            // The casts and the replacement below need an attached activity. Without one, the
            // handler stops after the toast.
            if (owner.getActivity() == null)
                return;
            ((MusicContentPagersActivity) owner.getActivity()).setIndicatorVisible(true);
            ((MusicContentPagersActivity) owner.getActivity()).setPagerScrollable(true);
            PandoraLoginFragment playList = new PandoraLoginFragment();
            FragmentHelper.replaceFragment(owner.getActivity(), R.id.vfrag, playList, false);
        }
    }

    @Override
    public void onError(Throwable error) {

    }
}
