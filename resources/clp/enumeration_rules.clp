;; enumeration_rules.clp - module(s) ENUMERATION (no rules in this form).
