;; payload_cost_estimation_rules.clp - module COST-ESTIMATION: payload cost.

;; Unit cost x learning curve over num-units
(defrule COST-ESTIMATION::payload-cost
    (declare (salience 10))
    (MANIFEST::PAYLOAD (id ?id) (cost ?c&~nil) (num-units ?n&~nil))
    =>
    (assert (COST-ESTIMATION::COST (type payload) (of ?id)
        (is (* ?c (learning-curve ?n ?*payload-learning-factor*))))))
