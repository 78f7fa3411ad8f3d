;; service_fees_estimation_rules.clp - module(s) COST-ESTIMATION: service fees (no rules in this form).
