;; size_user_payloads.clp - module(s) SIZE-USER-PAYLOADS0 to SIZE-USER-PAYLOADS3 (no rules in this form).
