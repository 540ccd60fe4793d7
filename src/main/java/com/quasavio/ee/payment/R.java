package com.quasavio.ee.payment;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_credit_card_16 = 0x7f0802ec;
        public static final int ic_cash_16 = 0x7f0802c0;
        public static final int ic_contract_16 = 0x7f0802eb;
        public static final int ic_card_terminal_16 = 0x7f0802bf;
        public static final int ic_forus_bonus_32 = 0x7f080312;
    }
}
