;; launch_cost_estimation_rules.clp - module COST-ESTIMATION: launch cost.

;; The launch cost of each constellation (LV-SELECTION)
(defrule COST-ESTIMATION::launch-cost
    (declare (salience 10))
    (MANIFEST::CONSTELLATION (id ?id) (launch-cost ?lc&~nil))
    =>
    (assert (COST-ESTIMATION::COST (type launch) (of ?id) (is ?lc))))
