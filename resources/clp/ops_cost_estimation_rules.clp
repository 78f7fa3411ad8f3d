;; ops_cost_estimation_rules.clp - module COST-ESTIMATION: operations cost.

;; 0.5 $M per satellite per year over the lifetime
(defrule COST-ESTIMATION::ops-cost
    (declare (salience 10))
    (MANIFEST::SATELLITE (id ?id) (num-units ?n&~nil))
    =>
    (assert (COST-ESTIMATION::COST (type ops) (of ?id) (is (* 0.5 ?n ?*lifetime*)))))
