package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

/**
 * The exception is thrown when a attempting to rename a document when renaming is not allowed on the tier, throw the 
 * exception and do not execute any default actions on the document.
 */
public class RenameNotAllowedException extends AppianException {

    private static final long serialVersionUID = 1L;

    protected ErrorCode errorCode;
    protected Object[] errorCodeArguments;
    
    public RenameNotAllowedException(ErrorCode errorCode) {
        super();
        this.errorCode = errorCode;
    }

    /**
     * With no arguments given, the array is empty, not null. Only the single-argument constructor
     * leaves the arguments null.
     */
    public RenameNotAllowedException(ErrorCode errorCode, Object... errorCodeArguments) {
        super();
        this.errorCode = errorCode;
        this.errorCodeArguments = errorCodeArguments;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
    
    /**
     * This replaces any arguments given at construction and does not append to them.
     */
    public void setErrorCodeArguments(Object... errorCodeArguments) {
        this.errorCodeArguments = errorCodeArguments;
    }
    
    /**
     * This is protected, so only subclasses and code in this package can read the arguments. They
     * are not copied, so changes to the caller's array show through.
     */
    protected Object[] getErrorCodeArguments() {
        return errorCodeArguments;
    }
    
}
