/*
 * Stand-in for the QQ open SDK (Tencent sign-in/share service, not on Maven Central as a plain
 * jar): the answer to a share.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
