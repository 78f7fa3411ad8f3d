;; database_completeness.clp - module(s) DATABASE and DATABASE-CHECK (no rules in this form).
