/*
 * Empty subclass of BaseFragment; InputMoreFragment extends it.
 */
package app.tordazo.im.chat.base;

import app.tordazo.BaseFragment;

public class BaseInputFragment extends BaseFragment {

}
