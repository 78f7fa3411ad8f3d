;; ground_cost_estimation_rules.clp - module COST-ESTIMATION: ground cost.

;; The cost of each ground station used
(defrule COST-ESTIMATION::ground-cost
    (declare (salience 10))
    (MANIFEST::GROUND-STATION (id ?id) (cost ?c&~nil))
    =>
    (assert (COST-ESTIMATION::COST (type ground) (of ?id) (is ?c))))
