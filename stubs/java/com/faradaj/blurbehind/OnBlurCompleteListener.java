// Stand-in for BlurBehind (com.faradaj:blur-behind is not served here).
package com.faradaj.blurbehind;

public interface OnBlurCompleteListener {
    void onBlurComplete();
}
