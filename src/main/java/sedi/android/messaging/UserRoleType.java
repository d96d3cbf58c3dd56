package sedi.android.messaging;

/**
 * Role a message to the office is addressed to. Sent to the server by name.
 */
public enum UserRoleType {
    LocalDispatcher,
    GroupManager,
    AdminPMS
}
