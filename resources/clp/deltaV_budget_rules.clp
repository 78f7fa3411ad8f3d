;; deltaV_budget_rules.clp - module DELTA-V-BUDGET.

;; The orbit's delta-V plus a 10% margin
(defrule DELTA-V-BUDGET::delta-V-budget
    ?s <- (MANIFEST::SATELLITE (delta-V ?dv&~nil) (delta-V-budget nil))
    =>
    (modify ?s (delta-V-budget (* 1.1 ?dv))))
