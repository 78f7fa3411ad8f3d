;; links_rules.clp - module(s) LINKS (no rules in this form).
