;; paths_rules.clp - module(s) PATHS0 to PATHS3 (no rules in this form).
