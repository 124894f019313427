/*
 * Integer error codes grouped by operation. AddComplaint holds eight distinct codes from 100 to
 * 107.
 */
package br.com.zenlato.smart_truco.block_user.entity;

public final class ErrorType {

    public static final class AddComplaint {

        /**
         * Declaration order differs from numeric order: 101 is the denouncer's email and 102 the
         * denounced's.
         */
        public static final int EMPTY_COMPLAINT = 100;
        public static final int EMPTY_COMPLAINT_TYPES = 106;
        public static final int EMPTY_DENOUNCED_EMAIL = 102;
        public static final int EMPTY_DENOUNCER_EMAIL = 101;
        public static final int EMPTY_NUMBER_OF_MATCHES = 105;
        public static final int EMPTY_NUMBER_OF_PLAYERS = 104;
        public static final int EMPTY_ROOM_ID = 103;
        public static final int INVALID_COMPLAINT_TYPES = 107;

    }

}
