/*
 * One object holds both the look-up request and its answer, filled in through setters; every field
 * is a reference type with no initial value, so each is null until set.
 */
package ch.daldario.cdconline.data;

import java.util.Calendar;

/**
 * A covercard look-up: the request (GLN, card number, token, application) and its answer (status
 * "S" on success with the card XML as content, else an error status and message).
 */
public class CovercardData {
  private String gln;
  private String cardNumber;
  private String token;
  private String applicationId;
  private String status;
  /**
   * A boxed Long that is null until set; unboxing it to long while it is null throws
   * NullPointerException.
   */
  private Long transactionId;
  /**
   * The Calendar is kept as the same object, so later changes to the caller's Calendar show here
   * too.
   */
  private Calendar requestDate;
  private String message;
  /**
   * The array is stored and returned without copying, so writing into it changes this object's
   * content.
   */
  private byte[] content;

  public String getGln() {
    return gln;
  }

  public void setGln(String gln) {
    this.gln = gln;
  }

  public String getCardNumber() {
    return cardNumber;
  }

  public void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getApplicationId() {
    return applicationId;
  }

  public void setApplicationId(String applicationId) {
    this.applicationId = applicationId;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public Long getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(Long transactionId) {
    this.transactionId = transactionId;
  }

  public Calendar getRequestDate() {
    return requestDate;
  }

  public void setRequestDate(Calendar requestDate) {
    this.requestDate = requestDate;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public byte[] getContent() {
    return content;
  }

  public void setContent(byte[] content) {
    this.content = content;
  }
}
