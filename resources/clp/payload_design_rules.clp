;; payload_design_rules.clp - module PAYLOAD-DESIGN.

;; A satellite's payload mass and power: the sums over the payloads it carries
(defrule PAYLOAD-DESIGN::payload-mass-and-power
    ?s <- (MANIFEST::SATELLITE (id ?sid) (payload-mass nil))
    ?acc <- (accumulate (bind ?t (create$ 0.0 0.0))
        (bind ?t (create$ (+ (nth$ 1 ?t) ?m) (+ (nth$ 2 ?t) ?p))) ?t
        (MANIFEST::PAYLOAD (satellite ?sid) (mass ?m) (power ?p)))
    =>
    (modify ?s (payload-mass (nth$ 1 ?acc)) (payload-power (nth$ 2 ?acc))))
