;; bus_cost_estimation_rules.clp - module COST-ESTIMATION: bus cost.

;; 0.1 $M per kg of bus (dry mass less payload) x learning curve over num-units
(defrule COST-ESTIMATION::bus-cost
    (declare (salience 10))
    (MANIFEST::SATELLITE (id ?id) (num-units ?n) (payload-mass ?pm&~nil) (satellite-dry-mass ?dry&~nil))
    =>
    (assert (COST-ESTIMATION::COST (type bus) (of ?id)
        (is (* 0.1 (- ?dry ?pm) (learning-curve ?n ?*bus-learning-factor*))))))
