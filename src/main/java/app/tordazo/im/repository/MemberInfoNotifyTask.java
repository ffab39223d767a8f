/*
 * Delivers the profile-filled member list to the original caller's onSuccess on the UI thread,
 * skipping a null callback.
 */
package app.tordazo.im.repository;

class MemberInfoNotifyTask implements Runnable {

    final MemberInfoCallback memberInfoCallback;

    MemberInfoNotifyTask(MemberInfoCallback memberInfoCallback) {
        this.memberInfoCallback = memberInfoCallback;
    }

    @Override
    public void run() {
        if (memberInfoCallback.groupMembersCallback.callback != null) {
            memberInfoCallback.groupMembersCallback.callback.onSuccess(memberInfoCallback.contacts);
        }
    }
}
