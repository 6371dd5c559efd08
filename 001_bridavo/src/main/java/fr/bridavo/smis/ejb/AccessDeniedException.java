package fr.bridavo.smis.ejb;

import javax.ejb.FinderException;

/**
 * Authorization exception.
 *
 */
public class AccessDeniedException extends FinderException
{
  /**
   * Constructor, with no message
   */
  public AccessDeniedException()
  {
    super();
  }


  /**
   * Constructor, with string message
   * @param msg the exception's message
   */
  public AccessDeniedException(String msg)
  {
    super(msg);
  }


  /**
   * Constructor, with causing exception.
   * @param cause the causing exception
   */
  public AccessDeniedException(Exception cause)
  {
    // No message is passed to super, so getMessage() is null and only the cause carries the
    // detail.
    initCause(cause);
  }


  /**
   * Constructor, with string message.
   * @param msg the exception's message
   * @param cause the causing exception
   */
  public AccessDeniedException(String msg, Exception cause)
  {
    super(msg);
    // super(msg) sets no cause, so this single initCause call is allowed.
    initCause(cause);
  }



}
