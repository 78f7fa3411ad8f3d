;; demand_rules.clp - module(s) DEMAND (no rules in this form).
