package ch.daldario.cdconline.data;

/**
 * Represents the result of a login attempt.
 */
public enum LoginStatus {
  /**
   * The user has given valid credentials.
   */
  SUCCESS,
  /**
   * The user has given valid credentials but is not authorized for admin access.
   */
  NOT_ADMIN,
  /**
   * The login is not known.
   */
  UNKOWN_LOGIN,
  /**
   * The user did give invalid credentials.
   */
  BAD_CREDENTIALS,
  /**
   * The account is not in a valid state.
   */
  BAD_ACCOUNT,
  /**
   * The account is not allowed access.
   */
  NOT_ALLOWED
};
